package com.pelnolor.apiload;

import com.pelnolor.api.Wear;
import com.pelnolor.api.WearDraw;
import com.pelnolor.apihost.PluginHost;
import com.pelnolor.apihost.WearCuts;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * One {@link WearDraw} handed to a plugin's renderer per block, and the quads built
 * from the boxes, quads and native quads it asked for.
 */
public final class ApiDraw implements WearDraw {

    /**
     * What the caller's renderer supplies: sprites and tints per face, the vertical span
     * box heights are mapped onto, and the construction of quads.
     */
    public interface Painter {
        /**
         * Face indices run 0 to 5: 0 down, 1 up, 2 and 3 the low and high z sides, 4 and 5 the low
         * and high x sides.
         */
        Object outer(int face);
        Object outerOverlay(int face);
        Object atStage(int face, int stage);
        Object overlayAtStage(int face, int stage);
        Object own(int face);
        Object ownOverlay(int face);
        int tintIndex(int face);
        int overlayTintIndex();
        /** Lower end of the span that box heights are mapped onto. */
        float floor();
        /** Upper end of that span. */
        float height();
        /** A quad for one face of a box. */
        Object face(int face, float x0, float y0, float z0, float x1, float y1, float z1,
                    Object sprite, int tintIndex);
        /** A quad from free corners and uvs. */
        Object free(float[] xyz, float[] uv, int face, Object sprite, int tintIndex);
        /** The quad as drawn when lit from above. */
        Object overhead(Object quad);
        /** Whether an object left in the native context is a quad the caller can use. */
        boolean isQuad(Object quad);
        /** Whether quads lit from above go with the up face. */
        boolean openAbove();
    }

    /** The quads built for one draw. */
    public static final class Drawn {
        /** Quads culled with each of the six faces. */
        public final List<List<Object>> byFace = new ArrayList<>(6);
        /** Quads drawn whatever is culled. */
        public final List<Object> general = new ArrayList<>();

        /**
         * One list per face index 0 to 5, so byFace.get(face) is valid for every face.
         */
        Drawn() {
            for (int i = 0; i < 6; i++) byFace.add(new ArrayList<>());
        }
    }

    private final int x;
    private final int y;
    private final int z;
    private final BlockState origin;
    private final Wear wear;
    private final int light;
    private final int tint;
    private final Painter painter;

    private final WearCuts cuts = new WearCuts();
    private final List<float[]> quads = new ArrayList<>();
    /** Face and tint of each entry in {@link #quads}, at the same index. */
    private final List<int[]> quadFaces = new ArrayList<>();
    private final List<Object> nativeQuads = new ArrayList<>();
    /**
     * True only while the host's draw runs; calls made after that are ignored.
     */
    private boolean open = true;

    private ApiDraw(int x, int y, int z, BlockState origin, Wear wear,
                    int light, int tint, Painter painter) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.origin = origin;
        this.wear = wear;
        this.light = light;
        this.tint = tint;
        this.painter = painter;
    }

    /** True when there is a host that draws. */
    public static boolean draws() {
        PluginHost host = ApiLoad.host();
        return host != null && host.draws();
    }

    /**
     * The quads a plugin's renderer asks for at this block, or null where TRMTR draws the
     * block itself.
     */
    public static Drawn drawn(int x, int y, int z, BlockState origin, short record, int light,
                              int tint, Painter painter) {
        return drawn(ApiLoad.host(), x, y, z, origin, record, light, tint, painter);
    }

    static Drawn drawn(PluginHost host, int x, int y, int z, BlockState origin, short record,
                       int light, int tint, Painter painter) {
        // Null here means TRMTR draws the block itself.
        if (host == null || !host.draws() || origin == null) return null;
        String name = SurfaceRegistry.registryName(origin.getBlock());
        if (name == null) return null;
        // A record of 0 gives the plugin a null wear.
        Wear wear = record == 0 ? null : ApiBridge.clientWearOn(record, origin);
        ApiDraw draw = new ApiDraw(x, y, z, origin, wear, light, tint,
                painter);
        Collection<String> tags;
        try {
            tags = SurfaceRegistry.tagsOf(origin.getBlock());
        } catch (RuntimeException | LinkageError unbound) {
            // Tags that cannot be read leave the block to be matched by its id alone.
            tags = null;
        }
        boolean drew;
        try {
            drew = host.draw(name, -1, SurfaceRegistry.propertiesOf(origin), tags, draw);
        } finally {
            // Closed whether draw returns or throws, so a kept reference cannot add more boxes or
            // quads.
            draw.open = false;
        }
        if (!drew) return null;
        // Reported once per block name.
        if (draw.cuts.refused() > 0) {
            host.sayOnce("boxes|" + name, "TRMTR API: the renderer for " + name
                    + " cut more than 16 boxes in one draw; the rest"
                    + " were not cut - report this to that mod");
        }
        try {
            return draw.build();
        } catch (Exception | LinkageError | AssertionError | StackOverflowError failed) {
            // Whatever goes wrong while building, the block falls back to TRMTR's own drawing.
            host.sayOnce("emit|" + name, "TRMTR API: could not draw what the renderer for "
                    + name + " asked for (" + failed + "); TRMTR drew the block itself");
            return null;
        }
    }

    private Drawn build() {
        float floor = painter.floor();
        float height = painter.height();
        List<WearCuts.Face> faces = cuts.faces();

        // Every picture is asked for up front; a face without one fails the whole build.
        Object[] sprites = new Object[faces.size()];
        Object[] overlays = new Object[faces.size()];
        for (int i = 0; i < faces.size(); i++) {
            WearCuts.Face face = faces.get(i);
            // Outer faces take the outer picture, staged inner faces the stage picture, and the
            // rest the painter's own picture.
            sprites[i] = face.outer ? painter.outer(face.face)
                    : face.stage > 0 ? painter.atStage(face.face, face.stage)
                    : ownSprite(face.face);
            if (sprites[i] == null) {
                throw new IllegalStateException("no picture for face " + face.face);
            }
            // Only side faces (2 to 5) get an overlay; down and up faces never do.
            if (face.face >= 2) {
                overlays[i] = face.outer ? painter.outerOverlay(face.face)
                        : face.stage > 0 ? painter.overlayAtStage(face.face, face.stage)
                        : painter.ownOverlay(face.face);
            }
        }
        Object[] quadSprites = new Object[quads.size()];
        for (int q = 0; q < quads.size(); q++) {
            quadSprites[q] = ownSprite(quadFaces.get(q)[0]);
            if (quadSprites[q] == null) throw new IllegalStateException("no picture for a quad");
        }

        Drawn out = new Drawn();
        // This local is the painter's choice about the up face and hides the draw's own open flag.
        boolean open = painter.openAbove();

        // The cut faces: heights mapped from the box's fractions onto the floor-to-height
        // span; faces lit from above go with the up face when it is open, outer faces on
        // the block's boundary with their own face, the rest to the general list.
        for (int i = 0; i < faces.size(); i++) {
            WearCuts.Face face = faces.get(i);
            // For example, with floor 0, height 0.5 and a box fraction of 0.5, the face sits at
            // 0.25.
            float y0 = floor + (height - floor) * face.y0;
            float y1 = floor + (height - floor) * face.y1;
            boolean above = litFromAbove(face);
            // The checks run in this order: lit from above and open goes to the up list, then
            // outer faces on the boundary, then the general list.
            List<Object> into = above && open ? out.byFace.get(1)
                    : face.outer && onTheCellsSide(face, y0, y1) ? out.byFace.get(face.face)
                    : out.general;
            Object quad = painter.face(face.face, face.x0, y0, face.z0, face.x1, y1, face.z1,
                    sprites[i], painter.tintIndex(face.face));
            into.add(above ? painter.overhead(quad) : quad);
            if (overlays[i] != null) {
                Object fringe = painter.face(face.face, face.x0, y0, face.z0, face.x1, y1, face.z1,
                        overlays[i], painter.overlayTintIndex());
                into.add(above ? painter.overhead(fringe) : fringe);
            }
        }

        // The plugin's free quads, their heights mapped onto the same span.
        for (int q = 0; q < quads.size(); q++) {
            float[] corners = quads.get(q);
            // Only heights are mapped, and into a fresh array, so the stored corners stay as the
            // plugin gave them.
            float[] cell = new float[12];
            for (int v = 0; v < 4; v++) {
                cell[v * 3] = corners[v * 3];
                cell[v * 3 + 1] = floor + (height - floor) * corners[v * 3 + 1];
                cell[v * 3 + 2] = corners[v * 3 + 2];
            }
            float[] uv = new float[8];
            System.arraycopy(corners, 12, uv, 0, 8);
            Object quad = painter.free(cell, uv, quadFaces.get(q)[0], quadSprites[q],
                    quadFaces.get(q)[1]);
            (open ? out.byFace.get(1) : out.general).add(painter.overhead(quad));
        }

        // Native quads the plugin left in the context, where the caller accepts them.
        for (Object each : nativeQuads) {
            // Native quads are never culled, and only objects the painter accepts as quads are
            // kept.
            if (each != null && painter.isQuad(each)) out.general.add(each);
        }
        return out;
    }

    /** Inner faces and outer up faces are lit from above. */
    private static boolean litFromAbove(WearCuts.Face face) {
        // Outer faces other than up are lit from their own side.
        return !face.outer || face.face == 1;
    }

    /** Whether a face lies on the block's boundary on its own side. */
    private static boolean onTheCellsSide(WearCuts.Face face, float y0, float y1) {
        switch (face.face) {
            case 0: return y0 <= 0f;
            case 1: return y1 >= 1f;
            case 2: return face.z0 <= 0f;
            case 3: return face.z1 >= 1f;
            case 4: return face.x0 <= 0f;
            // Face 5 and any other value are tested against the high x side.
            default: return face.x1 >= 1f;
        }
    }

    /**
     * The painter's own picture for the face, or the outer one where it has none or
     * fails to give one.
     */
    private Object ownSprite(int face) {
        Object own = null;
        try {
            own = painter.own(face);
        } catch (RuntimeException awkwardBlock) {
            own = null;
        }
        return own != null ? own : painter.outer(face);
    }

    // --- the WearDraw face ---

    @Override
    public int x() { return x; }

    @Override
    public int y() { return y; }

    @Override
    public int z() { return z; }

    @Override
    public String block() { return ApiBridge.blockText(origin); }

    @Override
    public Wear wear() { return wear; }

    @Override
    public Object sprite(int face) {
        return ownSprite(face);
    }

    @Override
    public int tint(int face) {
        // Grass appearance leaves its side and bottom faces untinted; only the up face takes the
        // tint.
        if (face != 1 && wear != null && "grass".equals(wear.appearance())) return 0xFFFFFF;
        // Only the low 24 colour bits are passed on.
        return tint & 0xFFFFFF;
    }

    @Override
    public int light() { return light; }

    @Override
    public void quad(float[] xyz, float[] uv, int face, int tint) {
        // Extra elements beyond 12 corners and 8 uvs are ignored.
        if (!open || xyz == null || uv == null || xyz.length < 12 || uv.length < 8) return;
        // Corners first, then uvs.
        float[] corners = new float[20];
        System.arraycopy(xyz, 0, corners, 0, 12);
        System.arraycopy(uv, 0, corners, 12, 8);
        // A quad with a NaN or infinite value is dropped.
        for (float each : corners) {
            if (Float.isNaN(each) || Float.isInfinite(each)) return;
        }
        quads.add(corners);
        // A face outside 0 to 5 is treated as up.
        quadFaces.add(new int[] { face >= 0 && face <= 5 ? face : 1, tint & 0xFFFFFF });
    }

    @Override
    public void box(float x0, float y0, float z0, float x1, float y1, float z1, int stage) {
        if (!open) return;
        cuts.cut(x0, y0, z0, x1, y1, z1, stage);
    }

    @Override
    public Object nativeContext() {
        // The live list is handed out; whatever the plugin adds to it is filtered when the draw is
        // built.
        return nativeQuads;
    }
}
