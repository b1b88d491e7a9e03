package com.pelnolor.client.settings;

import java.util.function.LongSupplier;

/**
 * Splits 1-shot work across frames.
 *
 * A frame is timed against a budget: {@link #more} goes false once this frame has used its slice, and the caller carries the rest into its next frame.
 */
public final class Slicer {

    private final long budgetNanos;
    private final LongSupplier clock;

    private long start;

    public Slicer(long budgetNanos, LongSupplier clock) {
        if (clock == null) throw new IllegalArgumentException("a slicer is timed by some clock");
        this.budgetNanos = budgetNanos;
        this.clock = clock;
        // The first frame is timed from construction unless frame() is called.
        this.start = clock.getAsLong();
    }

    /** Starts a frame, with a full budget behind it. */
    public void frame() {
        start = clock.getAsLong();
    }

    /** Whether this frame still has time, for another unit of work. */
    public boolean more() {
        // The budget is checked by difference, so a wrapping nanosecond clock still reads right. A
        // budget of zero or less leaves no time in any frame.
        return clock.getAsLong() - start < budgetNanos;
    }
}
