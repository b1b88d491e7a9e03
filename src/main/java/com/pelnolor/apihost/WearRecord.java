package com.pelnolor.apihost;

import com.pelnolor.api.Wear;

/** The host's {@link Wear}: a plain held record of one wear state. */
public final class WearRecord implements Wear {

    /** Sentinel value marking a withheld record. */
    public static final float WITHHELD = -1f;

    private final String family;
    private final String appearance;
    private final int stage;
    private final int stages;
    private final int sinkPixels;
    private final int step;
    private final int steps;
    private final boolean frozen;
    private final int reinforcement;
    private final float progress;

    public WearRecord(String family, String appearance, int stage, int sinkPixels,
                      int step, int steps, boolean frozen, int reinforcement, float progress) {
        // The given stage is taken as the last one: stage 2 gives 3 stages.
        this(family, appearance, stage, stage + 1, sinkPixels, step, steps, frozen, reinforcement, progress);
    }

    public WearRecord(String family, String appearance, int stage, int stages, int sinkPixels,
                      int step, int steps, boolean frozen, int reinforcement, float progress) {
        this.family = family;
        this.appearance = appearance;
        this.stage = stage;
        this.stages = stages;
        this.sinkPixels = sinkPixels;
        this.step = step;
        // Negative steps are stored as 0; stage, stages and step are stored as given.
        this.steps = steps < 0 ? 0 : steps;
        this.frozen = frozen;
        this.reinforcement = reinforcement;
        this.progress = progress;
    }

    /** {@inheritDoc} */
    @Override public String family() { return family; }

    /** {@inheritDoc} */
    @Override public String appearance() { return appearance; }

    /** {@inheritDoc} */
    @Override public int stage() { return stage; }

    /** {@inheritDoc} */
    @Override public int stages() { return stages; }

    /** {@inheritDoc} */
    @Override public int sinkPixels() { return sinkPixels; }

    /** {@inheritDoc} */
    @Override public int step() { return step; }

    /** {@inheritDoc} */
    @Override public int steps() { return steps; }

    /** {@inheritDoc} */
    @Override public float fraction() {
        // Steps count from 0, so step 1 of 4 gives 0.5 and step 3 of 4 gives 1. A step past the
        // end is held at 1, and no steps or a negative step gives 0.
        if (steps <= 0 || step < 0) return 0f;
        float t = (float) (step + 1) / (float) steps;
        return t > 1f ? 1f : t;
    }

    /** {@inheritDoc} */
    @Override public boolean frozen() { return frozen; }

    /** {@inheritDoc} */
    @Override public int reinforcement() { return reinforcement; }

    /** {@inheritDoc} */
    @Override public float progress() { return progress; }

    /**
     * Whether two wears look the same: family, appearance, stage, sunk pixels, frozen and
     * reinforcement all match; step and progress are ignored. Two nulls match, a null and a
     * non-null do not, and either argument may be any implementation of {@link Wear}.
     */
    public static boolean sameLook(Wear a, Wear b) {
        // a == b is true here only when both are null.
        if (a == null || b == null) return a == b;
        // Stages and steps are not compared either, so wears differing only in those look the
        // same.
        return same(a.family(), b.family())
                && same(a.appearance(), b.appearance())
                && a.stage() == b.stage()
                && a.sinkPixels() == b.sinkPixels()
                && a.frozen() == b.frozen()
                && a.reinforcement() == b.reinforcement();
    }

    private static boolean same(String x, String y) {
        return x == null ? y == null : x.equals(y);
    }

    @Override public String toString() {
        return appearance + " stage " + stage + " sunk " + sinkPixels + " step " + step + "/" + steps;
    }
}
