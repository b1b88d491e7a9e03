package com.pelnolor.client.texture;

/**
 * Records how the stitches of the block atlas went for this mod's wear pictures, and turns that into
 * a verdict line.
 */
public final class PicturesComposed {

    /** Passed as the composed count when a stitch has nothing to report. */
    public static final int SKIPPED = -1;
    public static final String PASSED = "pictures - PASS";
    public static final String NOT_JUDGED = "pictures - not judged";
    public static final String FAILED = "FAIL - pictures";

    private static int stitches;
    private static boolean missed;
    private static int last = SKIPPED;

    private PicturesComposed() {
    }

    /**
     * A stitch finished. A stitch that did not reach the injection marks the pictures as missed; one
     * that reached it with a count replaces the previous count, so the last such stitch is the one
     * judged.
     */
    public static synchronized void stitchEnded(boolean reached, int composed) {
        // Every stitch is counted, whatever it reports, so the stitch total in the verdict
        // includes stitches that reported nothing.
        stitches++;
        // A stitch that reached the injection but passed SKIPPED changes neither the miss flag nor
        // the count, so an earlier miss or count still stands.
        if (!reached) {
            missed = true;
            last = SKIPPED;
        } else if (composed != SKIPPED) {
            missed = false;
            // Any negative count other than SKIPPED becomes zero, which the verdict reports as a
            // failure; -5 is recorded as 0.
            last = Math.max(0, composed);
        }
    }

    /** Has any stitch been recorded at all? */
    public static synchronized boolean heard() {
        return stitches > 0;
    }

    /** The verdict line; a non-null reason means the pictures were not judged this run. */
    public static synchronized String verdict(String notJudged) {
        // A reason to leave the run unjudged outranks everything recorded, even passing stitches.
        if (notJudged != null) {
            return NOT_JUDGED + " - " + notJudged + ", so the worn ground in the photographs is not this run's to judge";
        }
        if (stitches == 0) {
            return FAILED + " - no stitch of the block atlas carrying this mod's wear sprites reached its end, so no worn picture was built and no ground shows any wear however far it is walked";
        }
        if (missed) {
            return FAILED + " - the injection that builds every worn picture never ran at the last stitch of the block atlas, so no ground shows any wear however far it is walked";
        }
        // This is reached when stitches were heard and none is marked missed, but every one that
        // reached the injection passed SKIPPED.
        if (last == SKIPPED) {
            return FAILED + " - none of the " + stitches
                    + " stitch(es) of the block atlas loaded this mod's wear sprites, so no worn picture was composed and no ground shows any wear";
        }
        if (last == 0) {
            return FAILED + " - the last stitch of the block atlas composed none of this mod's wear pictures, so no ground shows any wear however far it is walked";
        }
        return PASSED + " - " + last + " wear pictures composed for the block atlas at the last of " + stitches
                + " stitch(es)";
    }

    /**
     * Returns the record to its starting state, as if no stitch had ended.
     */
    static synchronized void forget() {
        stitches = 0;
        missed = false;
        last = SKIPPED;
    }
}
