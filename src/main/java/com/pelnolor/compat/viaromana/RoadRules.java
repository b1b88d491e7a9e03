package com.pelnolor.compat.viaromana;

import com.pelnolor.erosion.ErosionState;

/**
 * The rules for roads, with no world access: every caller hands over the
 * values it needs.
 */
public final class RoadRules {

    private RoadRules() {
    }

    /**
     * The gradation from which a worn square counts as road, on a face's own
     * chain. A configured gradation ({@code setting} > 0) is used as it stands.
     * Otherwise it is the first stage that sinks, or the last reachable stage
     * for a chain that never sinks.
     *
     * @param chain  the face's chain
     * @param capped how many stages of the chain apply
     * @param setting {@code integration.viaRomanaRoadGradation}
     * @return the gradation, or {@link Integer#MAX_VALUE} when there is none
     */
    public static int roadGradation(short[] chain, int capped, int setting) {
        // MAX_VALUE makes every "i + 1 >= gradation" test fail, so nothing on this chain counts.
        if (chain == null || chain.length == 0 || capped <= 0) {
            return Integer.MAX_VALUE; // no chain, so no gradation is ever reached
        }
        if (setting > 0) {
            // A configured value is used even past the chain's end. Setting 9 on a 5-stage chain
            // means no square ever counts.
            return setting;
        }
        // capped may exceed the chain's length, so only the shorter of the two is walked.
        int reachable = Math.min(capped, chain.length);
        for (int i = 0; i < reachable; i++) {
            if (ErosionState.sinkOf(chain[i]) > 0) {
                // Gradations are 1-based: a first sink at index 2 makes gradation 3.
                return i + 1;
            }
        }
        // reachable is at least 1 here, so the result is a real stage.
        return reachable; // a chain that never sinks counts from its last stage
    }

    /**
     * Whether this recorded stage counts as road.
     *
     * @param chain  the face's chain
     * @param capped how many stages of the chain apply
     * @param setting {@code integration.viaRomanaRoadGradation}
     * @param record the square's stage, packed — 0 when it never wore
     * @return whether it counts
     */
    public static boolean counts(short[] chain, int capped, int setting, short record) {
        // 0 means the square never wore. A negative layer matches no stage.
        if (chain == null || record == 0 || ErosionState.layerOf(record) < 0) {
            return false;
        }
        // The record is rebuilt from its family, layer and sink, so only those three parts are
        // compared with the chain's stages.
        short want = ErosionState.pack(ErosionState.familyOf(record),
                ErosionState.layerOf(record), ErosionState.sinkOf(record));
        // The whole chain is searched, not only the capped part. A stage past capped still counts
        // if it is at or beyond the gradation.
        for (int i = 0; i < chain.length; i++) {
            if (chain[i] == want) {
                return i + 1 >= roadGradation(chain, capped, setting);
            }
        }
        return false; // a stage this chain does not have
    }

    /**
     * The wear a fast trip lays on each road square.
     *
     * @param on         whether trip wear is on
     * @param steps      {@code integration.viaRomanaTripSteps}
     * @param playerStep the player's own step weight
     * @return the weight — 0 when the trip leaves no wear
     */
    public static float tripAmount(boolean on, double steps, float playerStep) {
        if (!on || steps <= 0 || playerStep <= 0) {
            return 0F;
        }
        // For example, 4 steps at a step weight of 0.5 lay 2.0.
        return (float) (steps * playerStep);
    }

    /**
     * The cost on a charted square: the cost as it is at a pace of 1 or more,
     * infinite at a pace of 0 or less, else the cost divided by the pace.
     *
     * @param cost the ordinary cost
     * @param pace the road pace
     * @return the cost on the road
     */
    public static double chartedPrice(double cost, double pace) {
        if (pace >= 1.0) {
            return cost;
        }
        if (pace <= 0.0) {
            return Double.POSITIVE_INFINITY;
        }
        // Pace 0.25 makes the cost four times the ordinary.
        return cost / pace;
    }

    /**
     * The daily amount on a charted square: in full at a pace of 1 or more,
     * nothing at a pace of 0 or less, else scaled by the pace.
     *
     * @param perDay the ordinary amount per day
     * @param pace   the road pace
     * @return the amount on the road
     */
    public static double chartedBleed(double perDay, double pace) {
        if (pace >= 1.0) {
            return perDay;
        }
        if (pace <= 0.0) {
            return 0.0;
        }
        // Pace 0.25 turns 8 per day into 2.
        return perDay * pace;
    }

    /**
     * Whether a road square never heals at this pace.
     *
     * @param pace the road pace
     * @return whether the pace is 0 or less
     */
    public static boolean neverHeals(double pace) {
        // This is the same pace at which chartedBleed gives 0.
        return pace <= 0.0;
    }

}
