package com.pelnolor.client.model;

import com.pelnolor.apiload.ApiDraw;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.texture.StateSets;
import com.pelnolor.client.texture.WearCompositor;
import com.pelnolor.client.texture.WearTextures;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.erosion.Rotations;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Vector3f;

/**
 * Builds the quads of a worn square: its boxes (the full block, or the stair it covers) lowered
 * by the sink, the top showing the worn picture of its family and stage turned by its rotation,
 * the other faces the covered block's own. A square that shows no wear gives the covered block's
 * own quads.
 */
public final class GhostQuads {

    /** The game's own turn of the top picture, for the square being drawn on this thread. */
    private static final ThreadLocal<int[]> GAME_TURN = ThreadLocal.withInitial(() -> new int[1]);

    private static final List<AABB> FULL = Collections.singletonList(new AABB(0, 0, 0, 1, 1, 1));

    private GhostQuads() {
    }

    /** What a worn square claims for a shader material: its family, stage and turn. */
    public record Claim(SurfaceFamily family, int stage, int origin, int rotation) {
    }

    /**
     * The quarter turn of the square's picture: below the top the place's own turn at its depth,
     * at the top the game's turn.
     */
    public static int rotationAt(BlockAndTintGetter level, BlockPos pos, short record, int origin) {
        int sink = ErosionState.sinkOf(record);
        return sink > 0 ? Rotations.forPosition(pos.getX(), pos.getZ(), sink) & 3 : gameTurnHere() & 3;
    }

    public static Claim claimOf(short record, int origin, int rotation) {
        return new Claim(ErosionState.familyOf(record), ErosionState.layerOf(record), origin, rotation);
    }

    /** Whether a plugin's renderer draws this square; its quads then carry no ambient occlusion. */
    public static boolean drawnByHook(BlockAndTintGetter level, BlockPos pos) {
        return ApiDraw.draws();
    }

    public static int gameTurnHere() {
        return GAME_TURN.get()[0];
    }

    public static void gameTurnHere(int turn) {
        GAME_TURN.get()[0] = turn;
    }

    /**
     * The quads of one side of the square ({@code side} null: those no side culls); a plugin's
     * renderer draws them where one does. Never null. A worn top takes a fringe on each side
     * {@code outline} names (where it meets unworn ground), its picture picked by {@code fringeTurn}.
     */
    public static List<BakedQuad> build(BlockAndTintGetter level, BlockPos pos, short record, int origin, int outline,
                                        int rotation, int fringeTurn, boolean snowed, Direction side, List<AABB> stairs) {
        if (origin < 0) {
            return Collections.emptyList();
        }
        BlockState covered = Block.stateById(origin);
        if (!BlockGhost.shows(record)) {
            return ownQuads(covered, level, pos, side);
        }
        ApiDraw.Drawn hooked = hooked(level, pos, record, covered, rotation);
        if (hooked != null) {
            List<BakedQuad> quads = new ArrayList<>();
            for (Object quad : side == null ? hooked.general : hooked.byFace.get(side.ordinal())) {
                quads.add((BakedQuad) quad);
            }
            return quads;
        }
        float drop = ErosionState.sinkOf(record) / 16F;
        List<AABB> boxes = stairs != null && !stairs.isEmpty() ? stairs : FULL;
        List<BakedQuad> quads = new ArrayList<>();
        for (AABB box : boxes) {
            float top = (float) Math.max(box.minY, box.maxY - drop);
            for (Direction face : Direction.values()) {
                // A face on the block's edge is culled with that side; any other with none.
                if (onEdge(box, top, face) ? face != side : side != null) {
                    continue;
                }
                boolean wornTop = face == Direction.UP;
                // A worn picture comes turned already; only a stock top is turned on the quad.
                TextureAtlasSprite worn = wornTop && !snowed ? wornPicture(covered, record, rotation) : null;
                TextureAtlasSprite sprite = worn != null ? worn : wornTop
                        ? topSprite(covered, record, outline, rotation, fringeTurn, snowed) : ownSprite(covered, face);
                if (sprite == null) {
                    continue;
                }
                int tint = wornTop && !snowed && ErosionState.familyOf(record) == SurfaceFamily.GRASS ? 0 : -1;
                quads.add(quad(face, (float) box.minX, (float) box.minY, (float) box.minZ, (float) box.maxX, top,
                        (float) box.maxZ, sprite, wornTop && worn == null ? rotation : 0, tint));
                if (wornTop && !snowed) {
                    addFringes(quads, record, outline, fringeTurn, box, top, tint);
                }
            }
        }
        return quads;
    }

    /**
     * The fringes over a worn top, one on each side the outline names (bit {@code 1 << i}: south 0,
     * west 1, north 2, east 3): the family's fringe at the square's picture, its top edge turned to
     * that side, on the band of the top along it that the fringe can reach.
     */
    private static void addFringes(List<BakedQuad> quads, short record, int outline, int fringeTurn, AABB box,
                                   float top, int tint) {
        TextureAtlasSprite fringe = outline == 0 ? null
                : WearTextures.fringe(ErosionState.familyOf(record), pictureOf(record), fringeTurn);
        if (fringe == null) {
            return;
        }
        int turned = WearTextures.fringeTurn(fringeTurn);
        float x0 = (float) box.minX;
        float z0 = (float) box.minZ;
        float x1 = (float) box.maxX;
        float z1 = (float) box.maxZ;
        float reach = WearCompositor.FRINGE_DEPTH;
        for (int side = 0; side < 4; side++) {
            if ((outline >> side & 1) != 0) {
                // A picture turned clockwise `turned` times has its fringe that far round from
                // north; each quarter turn of the quad then takes it on to west, south and east.
                quads.add(quad(Direction.UP, side == 3 ? Math.max(x0, x1 - reach) : x0, (float) box.minY,
                        side == 0 ? Math.max(z0, z1 - reach) : z0, side == 1 ? Math.min(x1, x0 + reach) : x1, top,
                        side == 2 ? Math.min(z1, z0 + reach) : z1, fringe, (2 - side + turned) & 3, tint));
            }
        }
    }

    /**
     * The quads a plugin's renderer draws the square with, its colors handed out as tint slots of
     * {@link HookTints}; null where no plugin draws it.
     */
    private static ApiDraw.Drawn hooked(BlockAndTintGetter level, BlockPos pos, short record, BlockState covered,
                                        int rotation) {
        if (pos == null || !ApiDraw.draws()) {
            return null;
        }
        HookTints.begin(pos.asLong());
        int light = level == null ? 0
                : LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, covered, pos);
        int tint = Minecraft.getInstance().getBlockColors().getColor(covered, level, pos, 0);
        boolean grass = ErosionState.familyOf(record) == SurfaceFamily.GRASS;
        return ApiDraw.drawn(pos.getX(), pos.getY(), pos.getZ(), covered, record, light, tint < 0 ? 0xFFFFFF : tint,
                new ApiDraw.Painter() {
            @Override public Object outer(int face) { return ownSprite(covered, Direction.values()[face]); }
            @Override public Object outerOverlay(int face) { return ownOverlay(face); }
            @Override public Object atStage(int face, int stage) {
                return face == 1 ? topSprite(covered, ErosionState.pack(ErosionState.familyOf(record), stage,
                        ErosionState.sinkOf(record)), 0, rotation, 0, false) : outer(face);
            }
            @Override public Object overlayAtStage(int face, int stage) { return ownOverlay(face); }
            @Override public Object own(int face) { return outer(face); }
            // The covered block's own second picture on a side, as a grass side's overlay; null where it has none.
            @Override public Object ownOverlay(int face) {
                List<BakedQuad> own = ownQuads(covered, null, null, Direction.values()[face]);
                return own.size() > 1 ? own.get(1).materialInfo().sprite() : null;
            }
            // The covered block's own tint on a grass top, as the game tints grass.
            @Override public int tintIndex(int face) { return face == 1 && grass ? 0 : -1; }
            @Override public int overlayTintIndex() { return grass ? 0 : -1; }
            @Override public float floor() { return 0; }
            // The box heights are mapped down onto the sunk square, as the own path lowers its top.
            @Override public float height() { return 1 - ErosionState.sinkOf(record) / 16F; }
            @Override public Object face(int face, float x0, float y0, float z0, float x1, float y1, float z1,
                                         Object sprite, int tintIndex) {
                // The worn pictures come turned already.
                return quad(Direction.values()[face], x0, y0, z0, x1, y1, z1, (TextureAtlasSprite) sprite, 0,
                        tintIndex);
            }
            @Override public Object free(float[] xyz, float[] uv, int face, Object sprite, int rgb) {
                TextureAtlasSprite drawn = (TextureAtlasSprite) sprite;
                Vector3f[] at = new Vector3f[4];
                long[] uvs = new long[4];
                for (int i = 0; i < 4; i++) {
                    at[i] = new Vector3f(xyz[i * 3], xyz[i * 3 + 1], xyz[i * 3 + 2]);
                    uvs[i] = packUv(drawn, uv[i * 2], uv[i * 2 + 1]);
                }
                return new BakedQuad(at[0], at[1], at[2], at[3], uvs[0], uvs[1], uvs[2], uvs[3],
                        Direction.values()[face], new BakedQuad.MaterialInfo(drawn, HookTints.slotFor(rgb), true));
            }
            @Override public Object overhead(Object quad) {
                BakedQuad q = (BakedQuad) quad;
                return new BakedQuad(q.position0(), q.position1(), q.position2(), q.position3(), q.packedUV0(),
                        q.packedUV1(), q.packedUV2(), q.packedUV3(), Direction.UP, q.materialInfo());
            }
            @Override public boolean isQuad(Object quad) { return quad instanceof BakedQuad; }
            // Quads lit from above go with the up face only while the top is the block's own.
            @Override public boolean openAbove() { return ErosionState.sinkOf(record) == 0; }
        });
    }

    /**
     * The glow quads of one side. This edition's worn pictures carry no glow layer, so none are
     * made; never null.
     */
    public static List<BakedQuad> glow(short record, int origin, int outline, int rotation, int fringeTurn,
                                       boolean snowed, Direction side, List<AABB> stairs) {
        return Collections.emptyList();
    }

    /** The square as one model part, its quads built side by side as they are asked for. */
    public static BlockStateModelPart part(BlockAndTintGetter level, BlockPos pos, short record, int origin, int outline,
                                           int rotation, int fringeTurn, boolean snowed, List<AABB> boxes,
                                           TextureAtlasSprite particle) {
        boolean hooked = drawnByHook(level, pos);
        return new BlockStateModelPart() {
            @Override
            public List<BakedQuad> getQuads(Direction side) {
                return build(level, pos, record, origin, outline, rotation, fringeTurn, snowed, side, boxes);
            }

            @Override
            public boolean useAmbientOcclusion() {
                return !hooked;
            }

            @Override
            public Material.Baked particleMaterial() {
                return new Material.Baked(particle, false);
            }

            @Override
            public int materialFlags() {
                return 0;
            }
        };
    }

    /** The block atlas; null before it loads. */
    public static TextureAtlas blockAtlas() {
        try {
            return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS);
        } catch (RuntimeException notYet) {
            return null;
        }
    }

    /** The game's own top texture of a family, e.g. "block/sand"; null for families with none. */
    public static String stockTopName(SurfaceFamily family) {
        switch (family) {
            case GRASS: return "block/grass_block_top";
            case DIRT: return "block/dirt";
            case SAND: return "block/sand";
            case GRAVEL: return "block/gravel";
            case STONE: return "block/stone";
            case COBBLE: return "block/cobblestone";
            case LEAVES: return "block/oak_leaves";
            case NETHER: return "block/netherrack";
            case END: return "block/end_stone";
            case SNOW: return "block/snow";
            case ICE: return "block/ice";
            case SCULK: return "block/sculk";
            default: return null;
        }
    }

    /** The top's sprite: snow where snow lies, else the worn picture, else the family's stock top. */
    private static TextureAtlasSprite topSprite(BlockState covered, short record, int outline, int rotation,
                                                int fringeTurn, boolean snowed) {
        if (snowed) {
            return atlasSprite("block/snow");
        }
        TextureAtlasSprite worn = wornPicture(covered, record, rotation);
        if (worn != null) {
            return worn;
        }
        String stock = stockTopName(ErosionState.familyOf(record));
        return stock == null ? ownSprite(covered, Direction.UP) : atlasSprite(stock);
    }

    /**
     * The worn picture of the square, turned: its stage while it lies flat, its family's last
     * picture once it sinks (as {@link WearSteps#chainPicture}); null where none is stitched.
     */
    private static TextureAtlasSprite wornPicture(BlockState covered, short record, int rotation) {
        SurfaceFamily shown = ErosionState.familyOf(record);
        SurfaceFamily ground = SurfaceRegistry.familyOf(covered);
        return WearTextures.icon(covered.getBlock(), StateSets.metaOf(covered), ground == null ? shown : ground, shown,
                pictureOf(record), rotation);
    }

    private static int pictureOf(short record) {
        return ErosionState.sinkOf(record) > 0 ? WearSteps.pictures(ErosionState.familyOf(record)) - 1
                : Math.max(0, ErosionState.layerOf(record));
    }

    private static TextureAtlasSprite atlasSprite(String name) {
        TextureAtlas atlas = blockAtlas();
        return atlas == null ? null : atlas.getSprite(Identifier.parse(name));
    }

    /** The covered block's own sprite on a face: its first quad there, else its particle sprite. */
    private static TextureAtlasSprite ownSprite(BlockState covered, Direction face) {
        List<BakedQuad> own = ownQuads(covered, null, null, face);
        if (!own.isEmpty()) {
            return own.get(0).materialInfo().sprite();
        }
        Material.Baked particle = modelOf(covered).particleMaterial();
        return particle == null ? null : particle.sprite();
    }

    private static BlockStateModel modelOf(BlockState state) {
        return Minecraft.getInstance().getModelManager().getBlockStateModelSet().get(state);
    }

    /** The covered block's own quads of one side, as its model gives them. */
    private static List<BakedQuad> ownQuads(BlockState covered, BlockAndTintGetter level, BlockPos pos, Direction side) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        modelOf(covered).collectParts(level, pos, covered, RandomSource.create(pos == null ? 42L : pos.asLong()), parts);
        List<BakedQuad> quads = new ArrayList<>();
        for (BlockStateModelPart part : parts) {
            quads.addAll(part.getQuads(side));
        }
        return quads;
    }

    private static boolean onEdge(AABB box, float top, Direction face) {
        switch (face) {
            case DOWN: return box.minY <= 0;
            case UP: return top >= 1;
            case NORTH: return box.minZ <= 0;
            case SOUTH: return box.maxZ >= 1;
            case WEST: return box.minX <= 0;
            default: return box.maxX >= 1;
        }
    }

    /** One face of a box, its corners counter-clockwise seen from outside, its picture turned. */
    static BakedQuad quad(Direction face, float x0, float y0, float z0, float x1, float y1, float z1,
                          TextureAtlasSprite sprite, int turn, int tint) {
        float[][] c;
        switch (face) {
            case DOWN: c = new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}; break;
            case UP: c = new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}; break;
            case NORTH: c = new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}}; break;
            case SOUTH: c = new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}}; break;
            case WEST: c = new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}}; break;
            default: c = new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}}; break;
        }
        long[] uv = new long[4];
        for (int i = 0; i < 4; i++) {
            float u;
            float v;
            switch (face) {
                case DOWN: u = c[i][0]; v = 1 - c[i][2]; break;
                case UP: u = c[i][0]; v = c[i][2]; break;
                case NORTH: u = 1 - c[i][0]; v = 1 - c[i][1]; break;
                case SOUTH: u = c[i][0]; v = 1 - c[i][1]; break;
                case WEST: u = c[i][2]; v = 1 - c[i][1]; break;
                default: u = 1 - c[i][2]; v = 1 - c[i][1]; break;
            }
            // Each quarter turn moves (u, v) to (1 - v, u) about the middle of the picture.
            for (int t = 0; t < (turn & 3); t++) {
                float was = u;
                u = 1 - v;
                v = was;
            }
            uv[i] = packUv(sprite, u, v);
        }
        return new BakedQuad(new Vector3f(c[0][0], c[0][1], c[0][2]), new Vector3f(c[1][0], c[1][1], c[1][2]),
                new Vector3f(c[2][0], c[2][1], c[2][2]), new Vector3f(c[3][0], c[3][1], c[3][2]),
                uv[0], uv[1], uv[2], uv[3], face, new BakedQuad.MaterialInfo(sprite, tint, true));
    }

    /** A picture's (u, v), fractions of the sprite, as a quad packs them: u high, v low. */
    private static long packUv(TextureAtlasSprite sprite, float u, float v) {
        return (long) Float.floatToRawIntBits(sprite.getU(u)) << 32 | Float.floatToRawIntBits(sprite.getV(v)) & 0xFFFFFFFFL;
    }
}
