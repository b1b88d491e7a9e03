package com.pelnolor.original;

import com.pelnolor.surface.SurfaceFamily;

/** Healing rules that follow the original mod's gradation. */
public final class FaithfulHeal {
    /** The four side neighbours at the same level, one below and one above. */
    private static final int[][] AROUND = new int[4 * 3][];

    static {
        int at = 0;
        // Twelve offsets as {dx, dy, dz}: the four sides at y -1, then 0, then 1. The spot itself
        // and diagonals are left out.
        for (int y = -1; y <= 1; y++) for (int[] s : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            AROUND[at++] = new int[] {s[0], y, s[1]};
    }

    private FaithfulHeal() { }

    /** A fresh copy of the neighbour offsets, so callers cannot change the table. */
    public static int[][] around() {
        int[][] out = new int[AROUND.length][];
        // Each row is cloned as well, since the outer clone alone would share the rows.
        for (int i = 0; i < AROUND.length; i++) out[i] = AROUND[i].clone();
        return out;
    }

    public interface Worn { boolean at(int dx, int dy, int dz); }

    /** Whether none of the neighbours around a spot is worn. */
    public static boolean isolated(Worn turfAt) {
        // Offsets are relative to the spot. The check stops at the first worn neighbour.
        for (int[] s : AROUND) if (turfAt.at(s[0], s[1], s[2])) return false;
        return true;
    }

    /** An isolated spot heals in half the days. */
    public static double isolatedDays(double d) { return d / 2.0; }

    /** Days for a step of the base's chain to heal, read from the given clocks; NaN where the step or its clock is missing. */
    public static double days(SurfaceFamily base, int step, double[] grass, double dirt, double coarse, double[] sand) {
        int n = OriginalGradation.steps(base);
        // The range check comes first, so coarseEnd and the arrays only see valid steps. Bases
        // without steps always give NaN here.
        if (step < 0 || step >= n) return Double.NaN;
        // Checked before the grass branch, so grass step 9 heals on the coarse clock, not the dirt
        // clock.
        if (coarseEnd(base, step)) return coarse;
        if (base == SurfaceFamily.GRASS) {
            // Grass steps 5 to 8 show dirt and so heal on the dirt clock.
            if (step >= turfSteps()) return dirt;
            return grass != null && step < grass.length ? grass[step] : Double.NaN;
        }
        if (base == SurfaceFamily.DIRT) return dirt;
        // Only sand reaches here: other bases with steps returned above.
        return sand != null && step < sand.length ? sand[step] : Double.NaN;
    }

    /** Whether a step is the last one of its chain, which heals on the coarse clock. */
    public static boolean coarseEnd(SurfaceFamily base, int step) {
        if (base == SurfaceFamily.GRASS) return step == 9;
        if (base == SurfaceFamily.DIRT) return step == 3;
        return false;
    }

    /** Whether healing this step turns the spot back into grass. */
    public static boolean healsIntoGrass(SurfaceFamily base, int step) { return base == SurfaceFamily.DIRT && step == 0; }

    /** The first grass step that shows bare earth. */
    public static int bareEarth() { return 5; }

    /** Whether short grass may sprout on this step: worn grass that still shows turf. */
    public static boolean sprouts(SurfaceFamily base, int step) { return base == SurfaceFamily.GRASS && step > 0 && step < turfSteps(); }

    /** Whether short grass sprouts for the given roll. */
    public static boolean sprouts(SurfaceFamily base, int step, double roll) { return sprouts(base, step) && roll < SHORT_GRASS_CHANCE; }

    /**
     * Must equal FaithfulChains' turf steps and bareEarth(), or sprouting, healing and appearance
     * disagree on where dirt begins.
     */
    private static int turfSteps() { return 5; }

    public static final double SHORT_GRASS_CHANCE = 0.05;

    public static final double RANDOM_TICK_DAYS = 0.056888888888888885;
}
