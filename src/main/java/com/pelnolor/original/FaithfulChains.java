package com.pelnolor.original;

import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;

/** The erosion chains that follow the original mod's gradation step for step. */
public final class FaithfulChains {
    /** Steps of the grass chain that still show grass; the steps after them show dirt. */
    private static int turfSteps() { return 5; }

    /** Whether the faithful chains are in use. */
    private static volatile boolean on = false;

    /**
     * Static members only; never instantiated.
     */
    private FaithfulChains() { }

    public static void switchTo(boolean faithful) { on = faithful; }

    public static boolean on() { return on; }

    /** Whether the faithful chains are in use and this base has one. */
    public static boolean wears(SurfaceFamily base) { return on && has(base); }

    /** Whether the original gradation has any steps for this base. */
    public static boolean has(SurfaceFamily base) { return OriginalGradation.steps(base) > 0; }

    /** The packed chain for a base, one entry per original step; null where the base has no steps. */
    public static short[] chain(SurfaceFamily base) {
        int n = OriginalGradation.steps(base);
        if (n == 0) return null;
        short[] out = new short[n];
        for (int i = 0; i < n; i++) {
            // Example for grass: step 3 packs GRASS at stage 3, and step 7 packs DIRT at stage 2.
            // The sink comes from the original, so only sand steps carry one.
            out[i] = ErosionState.pack(appearance(base, i), layer(base, i), OriginalGradation.drawnSink(base, i));
        }
        return out;
    }

    /** How many appearance stages a family has in the faithful chains. */
    public static int stages(SurfaceFamily f) {
        if (f == SurfaceFamily.GRASS) return turfSteps();
        if (f == SurfaceFamily.DIRT) return 5;
        if (f == SurfaceFamily.SAND) return 5;
        return 0;
    }

    /** The deepest sink any step of the base's chain carries. */
    public static int deepest(SurfaceFamily base) {
        int n = OriginalGradation.steps(base);
        int deepest = 0;
        // Starts at 0, so a base without steps, and grass and dirt, give 0. Sand gives 6.
        for (int i = 0; i < n; i++) deepest = Math.max(deepest, OriginalGradation.drawnSink(base, i));
        return deepest;
    }

    /** The family a step shows: grass shows dirt once past its turf steps. */
    private static SurfaceFamily appearance(SurfaceFamily base, int step) {
        if (base == SurfaceFamily.GRASS && step >= turfSteps()) return SurfaceFamily.DIRT;
        return base;
    }

    /** The stage a step shows within its appearance family. */
    private static int layer(SurfaceFamily base, int step) {
        // Grass steps 0 to 4 show grass stages 0 to 4. Steps 5 to 9 restart at dirt stage 0.
        if (base == SurfaceFamily.GRASS) return step < turfSteps() ? step : step - turfSteps();
        if (base == SurfaceFamily.DIRT) return step + 1; // dirt starts one stage in
        return step;
    }
}
