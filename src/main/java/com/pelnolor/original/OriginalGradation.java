package com.pelnolor.original;

import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;

/** The original mod's wear steps per base, and their mapping onto our chains. */
public final class OriginalGradation {
    public static final int GRASS_STEPS = 10;
    public static final int DIRT_STEPS = 4;
    public static final int SAND_STEPS = 5;
    /** The sink the original drew at each sand step. */
    private static final int[] SAND_SINK = { 0, 2, 2, 4, 6 };

    private OriginalGradation() { }

    /** How many original steps a base has; 0 for one without any. */
    public static int steps(SurfaceFamily base) {
        if (base == SurfaceFamily.GRASS) return GRASS_STEPS;
        if (base == SurfaceFamily.DIRT) return DIRT_STEPS;
        if (base == SurfaceFamily.SAND) return SAND_STEPS;
        return 0;
    }

    /** The sink the original drew at a step: only sand sinks. */
    public static int drawnSink(SurfaceFamily base, int step) {
        if (base != SurfaceFamily.SAND) return 0;
        // Out-of-range steps read the first or last value.
        return SAND_SINK[clamp(step, SAND_STEPS)];
    }

    /**
     * Maps an original step onto an index of our chain: directly when faithful, otherwise proportionally,
     * then moved back while our sink there is deeper than the original drew. -1 where either side has no steps.
     */
    public static int index(SurfaceFamily base, int step, boolean faithful, short[] chain) {
        // A null chain counts as empty.
        int ours = chain == null ? 0 : chain.length;
        int theirs = steps(base);
        if (ours == 0 || theirs == 0) return -1;
        int s = clamp(step, theirs);
        // faithful maps steps one to one. Steps past our chain's end land on its last index.
        if (faithful) return s < ours ? s : ours - 1;
        // Rounds the middle of step s onto our chain. With ours 8 and theirs 10, step 4 gives
        // (5*16+10)/20-1 = 3.
        int index = ((s + 1) * 2 * ours + theirs) / (2 * theirs) - 1;
        if (index < 0) index = 0;
        if (index >= ours) index = ours - 1;
        int deepest = drawnSink(base, s);
        while (index > 0 && ErosionState.sinkOf(chain[index]) > deepest) index--;
        return index;
    }

    private static int clamp(int step, int steps) { return step < 0 ? 0 : (step >= steps ? steps - 1 : step); }
}
