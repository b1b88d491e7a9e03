package com.pelnolor.erosion;

/**
 * What a record says about itself to someone reading it, beyond its packed state.
 */
public final class RecordReadout {

    private RecordReadout() {
    }

    /**
     * How far a record is towards its next stage, from 0 to 1: its wear over its threshold. A
     * threshold that is not above 0 gives 0, as does wear that is not above 0.
     */
    public static float progress(float wear, float threshold) {
        // The comparisons are written so NaN fails them and gives 0.
        if (!(threshold > 0F) || !(wear > 0F)) {
            return 0F;
        }
        // Wear carried past the threshold shows as the whole way.
        return Math.min(1F, wear / threshold);
    }
}
