package com.pelnolor.client.render;

import com.pelnolor.Trmt;
import com.pelnolor.block.GhostBlock;
import com.pelnolor.block.GhostRendering;
import com.pelnolor.client.texture.WearSprite;
import com.pelnolor.client.texture.WearTextures;
import com.pelnolor.config.TrmtConfig;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.IIcon;
import net.minecraft.world.IBlockAccess;

/** Glows a worn face by drawing it a second time with its glow icon, after the
 * block's own face, in light raised to the glow's level. */
@SideOnly(Side.CLIENT)
public final class GhostGlow {

    /**
     * Counts glow faces from every path, since draw increments it.
     */
    private static final AtomicLong DRAWN = new AtomicLong();

    /** While set, no glow is drawn and no light is raised. */
    public static volatile boolean held;

    /** How many Celeritas light samples are kept. */
    private static final int SAMPLES = 4;

    private GhostGlow() {}

    /** The same packed light with each of its sky and block halves raised to at
     * least {@code level}; a half already brighter keeps its value. */
    public static int brighter(int packed, int level) {

        // Example: packed 0x00300020 at level 10 (160) gives 0x00A000A0. Levels 0 to 15 keep each
        // half within 0..240.
        int block = Math.max(packed & 0xff, level << 4);
        int sky = Math.max(packed >>> 16 & 0xff, level << 4);

        // Only the low byte of each half is kept; any other bits of the input are dropped.
        return sky << 16 | block;
    }

    /** Glow faces drawn so far. */
    public static long drawnCount() {

        return DRAWN.get();
    }

    public static void afterFace(
            RenderBlocks renderer, Block block, int side, double x, double y, double z, IIcon icon) {

        if (held || !TrmtConfig.glowingWear) return;

        if (!(block instanceof GhostBlock)) return;
        if (renderer.func_147744_b()) return;       // an override texture is drawn over every face

        IIcon glow = WearTextures.glowIcon(icon);

        if (glow == null) return;

        // The glow icon is cast without a check, so glowIcon must only ever return a WearSprite.
        int level = ((WearSprite) glow).glowLevelOf();

        if (renderer.field_147863_w) {

            // smooth lighting: raise the four corner brightnesses, draw the glow, then
            // put them back
            SMOOTH_DRAWN.incrementAndGet();

            // The corners are saved first so the finally block can restore them. This keeps the
            // block's later faces from being drawn in the raised light, even if the draw throws.
            int br0 = renderer.field_147864_al, br1 = renderer.field_147874_am;
            int br2 = renderer.field_147876_an, br3 = renderer.field_147870_ao;

            renderer.field_147864_al = brighter(br0, level);
            renderer.field_147874_am = brighter(br1, level);
            renderer.field_147876_an = brighter(br2, level);
            renderer.field_147870_ao = brighter(br3, level);

            try {

                draw(renderer, block, side, x, y, z, icon, glow);

            } finally {

                renderer.field_147864_al = br0;
                renderer.field_147874_am = br1;
                renderer.field_147876_an = br2;
                renderer.field_147870_ao = br3;
            }

            return;
        }

        // flat lighting: the face's one brightness, taken from the block the face
        // looks out to unless the face lies inside the block's bounds
        IBlockAccess access = renderer.field_147845_a;

        // Without a world there is no light to read, so no glow is drawn.
        if (access == null) return;

        Tessellator tessellator = Tessellator.field_78398_a;

        int light = flatLight(renderer, access, block, side, floor(x), floor(y), floor(z));

        // under Angelica's Celeritas the quad's light is raised in raiseCeleritasLight
        // instead, so the glow is only drawn and counted here
        if (Celeritas.relights(renderer)) {

            CELERITAS_DRAWN.incrementAndGet();

            draw(renderer, block, side, x, y, z, icon, glow);
            return;
        }

        // Only the glow is drawn in the raised light. The face's own light is put back afterwards
        // so later vertices are not left brighter.
        tessellator.func_78380_c(brighter(light, level));

        try {

            draw(renderer, block, side, x, y, z, icon, glow);

        } finally {

            tessellator.func_78380_c(light);
        }
    }

    /** Raises, in place, the light Celeritas works out for a quad drawn with a glow
     * sprite. A quad with a worn sprite that is not a glow is only noted for the
     * samples. */
    public static void raiseCeleritasLight(Object context, TextureAtlasSprite sprite) {

        if (held || !TrmtConfig.glowingWear) return;

        if (!(sprite instanceof WearSprite)) return;

        WearSprite glow = (WearSprite) sprite;

        if (!glow.isGlow()) {

            // Kept per thread so faces drawn on different threads do not mix. It is recorded only
            // while samples are still being taken.
            if (CELERITAS_SAMPLES.size() < SAMPLES) LAST_FACE.set(sprite.func_94215_i() + " " + Celeritas.said(context));

            return;
        }

        int level = glow.glowLevelOf();

        int[] light = Celeritas.lightOf(context);

        if (light == null) return;

        // while samples are still taken, the quad's light before raising
        String said = CELERITAS_SAMPLES.size() < SAMPLES ? Celeritas.said(context) : null;

        // The array belongs to the context, so raising it in place changes the light Celeritas
        // uses for this quad.
        for (int i = 0; i < light.length; i++) light[i] = brighter(light[i], level);

        CELERITAS_RAISED.incrementAndGet();

        if (said != null) CELERITAS_SAMPLES.add("the face before it, " + LAST_FACE.get()
            + "; the glow " + sprite.func_94215_i() + " " + said + ", raised to " + Celeritas.said(context));
    }

    /** The first light readings taken under Celeritas, for reports. */
    private static final List<String> CELERITAS_SAMPLES = Collections.synchronizedList(
            new ArrayList<String>());

    /** The last worn face without a glow seen under Celeritas on this thread. */
    private static final ThreadLocal<String> LAST_FACE = new ThreadLocal<String>();

    public static List<String> celeritasSamples() {

        // A synchronized list must be locked while it is copied, or another thread's add can break
        // the copy.
        synchronized (CELERITAS_SAMPLES) {

            return new ArrayList<String>(CELERITAS_SAMPLES);
        }
    }

    private static final AtomicLong CELERITAS_RAISED = new AtomicLong();

    /** How many Celeritas light lists were raised for a glow. */
    public static long celeritasRaisedCount() {

        return CELERITAS_RAISED.get();
    }

    private static final AtomicLong SMOOTH_DRAWN = new AtomicLong();

    /** Glow faces drawn on the smooth path. */
    public static long smoothDrawnCount() {

        return SMOOTH_DRAWN.get();
    }

    private static final AtomicLong CELERITAS_DRAWN = new AtomicLong();

    /** Glow faces drawn on the Celeritas path. */
    public static long celeritasDrawnCount() {

        return CELERITAS_DRAWN.get();
    }

    /** Reflective access to Angelica's Celeritas renderer; once a lookup fails it is
     * not tried again. */
    static final class Celeritas {

        private static volatile MethodHandle applying;
        /**
         * Once set, absent is never cleared, so the Celeritas path stays off for the rest of the
         * run.
         */
        private static volatile boolean absent;

        /** The quad light data field of the Celeritas context and its lightmap
         * array field, cached after the first lookup. */
        private static volatile Field lightData, lightmaps;
        private static volatile boolean unreadable;

        private Celeritas() {}

        static boolean relights(RenderBlocks renderer) {

            if (absent) return false;
            if (!find()) return false;

            try {

                // invokeExact needs this exact shape, boolean from RenderBlocks, which the asType
                // in find provides.
                return (boolean) applying.invokeExact(renderer);

            } catch (Throwable notRead) {

                // After any failure here, glows are lit through the tessellator on the flat path
                // instead.
                absent = true;
                return false;
            }
        }

        /** The lightmap values of the quad being drawn, or null where they cannot be
         * read. */
        static int[] lightOf(Object context) {

            // unreadable is never cleared, so the warning below is normally written once.
            if (unreadable || context == null) return null;

            try {

                Field data = lightData, maps = lightmaps;

                // The fields found for the first context are reused for every later one. A context
                // of another class fails in data.get and turns reading off.
                if (data == null || maps == null) {

                    // the context's quad light data, and its `lm` array of lightmaps
                    data = context.getClass().getDeclaredField("quadLightData");
                    data.setAccessible(true);
                    // getField finds public fields only, so lm must be public on the light data's
                    // type.
                    maps = data.getType().getField("lm");
                    maps.setAccessible(true);
                    lightData = data;
                    lightmaps = maps;
                }

                Object owner = data.get(context);

                return owner == null ? null : (int[]) maps.get(owner);

            } catch (Throwable notThere) {

                // the light is not where it was looked for: leave the quad's light as it is
                unreadable = true;
                Trmt.LOG.warn("Could not read the light Angelica's Celeritas works out for a quad, so worn ground's glow is lit as the ground around it under Celeritas", notThere);
                return null;
            }
        }

        /** The light and shade of the quad being drawn, and its vertices' colours,
         * as text. */
        static String said(Object context) {

            // Nothing escapes this method: a part that cannot be read is written into the text
            // instead.
            StringBuilder out = new StringBuilder();

            try {

                int[] lm = lightOf(context);
                // Depends on lightOf having cached lightData. If the light cannot be read, this
                // part throws and is reported as unread.
                Object owner = lightData.get(context);
                float[] br = (float[]) owner.getClass().getField("br").get(owner);

                out.append("light");
                // Each value is printed as sky/block; for example, 0x00F000A0 prints 240/160.
                for (int each : lm) out.append(' ').append(each >>> 16 & 0xff).append('/').append(each & 0xff);

                out.append(", shade");
                for (float each : br) out.append(' ').append(String.format(Locale.ROOT, "%.3f", each));

            } catch (Throwable notRead) {

                out.append("light and shade unread (").append(notRead).append(')');
            }

            // The colours are read in their own try so that a failure here keeps the light text
            // already written.
            try {

                // the colours the vertices will carry, held in a private field
                Field field = context.getClass().getDeclaredField("vertices");
                field.setAccessible(true);
                Object[] vertices = (Object[]) field.get(context);

                out.append(", color");
                for (Object vertex : vertices) {
                    Field color = vertex.getClass().getField("color");
                    out.append(' ').append(Integer.toHexString(color.getInt(vertex)));
                }

            } catch (Throwable notRead) {

                out.append(", color unread");
            }

            return out.toString();
        }

        private static boolean find() {

            if (applying != null) return true;

            try {

                // This field exists only when Angelica is present. A failed lookup marks Celeritas
                // absent for good.
                Field field = RenderBlocks.class.getDeclaredField("applyingCeleritasAO");
                field.setAccessible(true);

                // The getter is adapted to boolean from RenderBlocks to match the invokeExact call
                // in relights.
                applying = MethodHandles.lookup().unreflectGetter(field)
                        .asType(MethodType.methodType(boolean.class, RenderBlocks.class));

                return true;

            } catch (Throwable notAngelica) {

                absent = true;
                return false;
            }
        }
    }

    /** The single flat brightness a face takes, by vanilla's rule for the face. */
    private static int flatLight(
            RenderBlocks renderer, IBlockAccess access, Block block, int side, int x, int y, int z) {

        // A bound short of the block's edge puts the face inside the block, so light is read at
        // the block itself. Otherwise it is read at the neighbour on that side.
        switch (side) {

            case 0:  return block.func_149677_c(access, x, renderer.field_147855_j > 0 ? y : y - 1, z);
            case 1:  return block.func_149677_c(access, x, renderer.field_147857_k < 1 ? y : y + 1, z);
            case 2:  return block.func_149677_c(access, x, y, renderer.field_147851_l > 0 ? z : z - 1);
            case 3:  return block.func_149677_c(access, x, y, renderer.field_147853_m < 1 ? z : z + 1);
            case 4:  return block.func_149677_c(access, renderer.field_147859_h > 0 ? x : x - 1, y, z);
            default: return block.func_149677_c(access, renderer.field_147861_i < 1 ? x : x + 1, y, z);
        }
    }

    private static void draw(
            RenderBlocks renderer, Block block, int side, double x, double y, double z,
            IIcon icon, IIcon glow) {

        // the top face's glow takes the same rotation as the top face's icon
        int turn = side == 1 ? GhostRendering.uvRotateTop(icon, floor(x), floor(y), floor(z)) : 0;

        // The current rotation is saved so that the block's own faces keep theirs after the glow
        // is drawn.
        int held = renderer.field_147867_u;

        // A turn of 0 leaves the rotation already set in place.
        if (turn != 0) renderer.field_147867_u = turn;

        try {

            drawFace(renderer, block, side, x, y, z, glow);

        } finally {

            renderer.field_147867_u = held;
        }

        // A face is counted only when its draw returns normally.
        DRAWN.incrementAndGet();
    }

    private static void drawFace(
            RenderBlocks renderer, Block block, int side, double x, double y, double z, IIcon glow) {

        // Side 5 and any value outside 0 to 4 are drawn with the last face method.
        switch (side) {

            case 0:  renderer.func_147768_a(block, x, y, z, glow); break;
            case 1:  renderer.func_147806_b(block, x, y, z, glow); break;
            case 2:  renderer.func_147761_c(block, x, y, z, glow); break;
            case 3:  renderer.func_147734_d(block, x, y, z, glow); break;
            case 4:  renderer.func_147798_e(block, x, y, z, glow); break;
            default: renderer.func_147764_f(block, x, y, z, glow); break;
        }
    }

    /** Rounds a coordinate down to its block coordinate. */
    private static int floor(double value) {

        // Casting truncates toward zero, so negative fractions need a step down. For example, -0.5
        // becomes -1, while -1.0 stays -1.
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }
}
