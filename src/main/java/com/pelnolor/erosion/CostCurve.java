package com.pelnolor.erosion;

import java.util.Locale;

/**
 * How the wear a stage takes changes along a chain: a multiplier on a stage's threshold by its
 * place in the chain. Every curve averages about one over the chain, so a curve moves the cost
 * between stages and leaves the whole chain's cost much the same.
 */
public enum CostCurve {
    /** Every stage costs the same. */
    FLAT,
    /** Turf: the first stages are tough, the ground beneath gives easily. */
    SOD,
    /** Loose ground: it settles quickly at first, then firms up and levels off. */
    SETTLE,
    /** Packing: each stage is harder than the one before, evenly. */
    PACK,
    /** A hard glaze: easy for most of the way, then steeply harder at the end. */
    GLAZE;

    /** The lower-case word, built once so key() never allocates. */
    private final String key = name().toLowerCase(Locale.ROOT);

    /** The curve's word in settings: "flat", "sod", "settle", "pack" or "glaze". */
    public String key() {
        return key;
    }

    /** The curve with this word; null for an unknown word and for null. */
    public static CostCurve byKey(String key) {
        if (key == null) {
            return null;
        }
        for (CostCurve curve : values()) {
            if (curve.key.equals(key)) {
                return curve;
            }
        }
        return null;
    }

    /**
     * The cost multiplier of stage {@code column} of a chain {@code columns} long. Each stage is
     * read at its middle, so a chain of one reads the middle of the curve; columns below one count
     * as one and a column outside the chain reads the nearest end.
     */
    public float at(int column, int columns) {
        int count = Math.max(1, columns);
        int at = Math.max(0, Math.min(count - 1, column));
        // For example, column 1 of 4 reads t = 0.375.
        float t = (at + 0.5F) / count;
        float left = 1.0F - t;
        switch (this) {
            case SOD:
                // 2 at the very start, down to 0.5 at the end; the mean over 0..1 is 1.
                return 0.5F + 1.5F * left * left;
            case SETTLE:
                // 0.25 at the very start, levelling off at 1.375; the mean over 0..1 is 1.
                return 0.25F + 1.125F * (1.0F - left * left);
            case PACK:
                // 0.5 at the very start, 1.5 at the end, in a straight line.
                return 0.5F + t;
            case GLAZE:
                // 0.5 for most of the way, then up to 2.5 at the end; the mean over 0..1 is 1.
                return 0.5F + 2.0F * t * t * t;
            default:
                return 1.0F;
        }
    }
}
