package com.pelnolor.client.texture;

import java.util.Locale;

/**
 * Whether a texture has a direction, judged from its pixels, and whether it may be turned,
 * judged from an override, its names, its pixels and a default.
 */
public final class FaceDirection {

    /** Threshold for {@link Reading#lines}. */
    public static final float LINES = 5.4f;

    /** Threshold for {@link Reading#grain}. */
    public static final float GRAIN = 2.5f;

    /** Threshold for {@link Reading#straight}. */
    public static final float STRAIGHT = 0.55f;

    private FaceDirection() {}

    /**
     * Measurements of a texture's luminance.
     */
    public static final class Reading {

        /** Whether there were pixels to measure. */
        public final boolean read;

        /** Variance of the row or column means, the larger of the two, against the total variance. */
        public final float lines;

        /** Total neighbor difference in one direction against the other, larger over smaller. */
        public final float grain;

        /** How consistently the steps between neighboring rows or columns share one sign. */
        public final float straight;

        Reading(boolean read, float lines, float grain, float straight) {
            this.read = read;
            this.lines = lines;
            this.grain = grain;
            this.straight = straight;
        }

        /**
         * Whether any measurement reaches its threshold.
         */
        public boolean directional() {
            // An unread reading is never directional.
            return read && (lines >= LINES || grain >= GRAIN || straight >= STRAIGHT);
        }

        @Override
        public String toString() {
            return read
                    ? String.format(Locale.ROOT, "lines %.2f, grain %.2f, straight %.2f",
                    lines, grain, straight)
                    : "unread";
        }
    }

    public static final Reading UNREAD = new Reading(false, 0f, 0f, 0f);

    /**
     * Reads the top-left square of the image.
     *
     * @param pixels ARGB pixels, row after row
     * @param width  the length of one row
     * @param height the number of rows
     */
    public static Reading read(int[] pixels, int width, int height) {
        // The largest square at the top-left corner.
        int n = Math.min(width, height);
        // The last pixel read is at width * (n - 1) + n - 1. For width 4 and height 3, n is 3 and
        // 11 pixels are needed; the long keeps the product from overflowing.
        if (pixels == null || n < 2 || pixels.length < (long) width * (n - 1) + n) {
            return UNREAD;
        }
        var light = new double[n * n];
        double sum = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int p = pixels[y * width + x];
                // Luma weights on red, green and blue; alpha is ignored, so transparent pixels
                // count by their color.
                double l = 0.299 * ((p >>> 16) & 0xff)
                        + 0.587 * ((p >>> 8) & 0xff)
                        + 0.114 * (p & 0xff);
                light[y * n + x] = l;
                sum += l;
            }
        }
        double mean = sum / (n * n);
        double variance = 0;
        for (double l : light) {
            variance += (l - mean) * (l - mean);
        }
        variance /= n * n;
        // A flat texture has no direction.
        if (variance < 0.001) {
            // Grain 1 with lines and straight at 0 never reaches a threshold, so a flat texture is
            // not directional.
            return new Reading(true, 0f, 1f, 0f);
        }

        // Spread of the row means and of the column means, against the total variance.
        double rows = 0;
        double columns = 0;
        for (int i = 0; i < n; i++) {
            double row = 0;
            double column = 0;
            for (int j = 0; j < n; j++) {
                row += light[i * n + j];
                column += light[j * n + i];
            }
            row = row / n - mean;
            column = column / n - mean;
            rows += row * row;
            columns += column * column;
        }
        // The squared deviations of the n means are summed, not averaged, against the per-pixel
        // variance. Rows that are each one color give exactly n (16 for a 16-wide face), while
        // noise gives about 1.
        double lines = Math.max(rows, columns) / variance;

        // Change going across against change going down, wrapping at the edges.
        double across = 0;
        double down = 0;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                double l = light[y * n + x];
                // The modulo compares the last column with the first, so the tiling seam counts as
                // well.
                across += Math.abs(light[y * n + (x + 1) % n] - l);
                down += Math.abs(light[((y + 1) % n) * n + x] - l);
            }
        }
        double small = Math.min(across, down);
        // When one direction has no change and the other has some, grain is set to exactly GRAIN,
        // which meets the threshold.
        double grain = small <= 1e-9
                ? Math.max(across, down) <= 1e-9 ? 1 : GRAIN
                : Math.max(across, down) / small;

        double straight = Math.max(
                straight(light, n, false), straight(light, n, true));
        return new Reading(
                true, (float) lines, (float) grain, (float) straight);
    }

    private static double straight(double[] light, int n, boolean columns) {
        var signed = new double[n];
        var total = new double[n];
        double all = 0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // Steps go from line i to line i + 1, with the last line wrapping to the first.
                double step = columns
                        ? light[j * n + (i + 1) % n] - light[j * n + i]
                        : light[((i + 1) % n) * n + j] - light[i * n + j];
                signed[i] += step;
                total[i] += Math.abs(step);
            }
            all += total[i];
        }
        // Average absolute step per pixel.
        double typical = all / ((double) n * n);

        // Mean of the two best boundaries, each scored by how one-signed its steps are,
        // weighted by its strength against the typical step (capped at three times).
        double first = 0;
        double second = 0;
        for (int i = 0; i < n; i++) {
            double score = 0;
            if (total[i] > 1e-9 && typical > 1e-9) {
                // total[i] / n is this boundary's mean absolute step; at three times the typical
                // step or more, strength is 1.
                double strength = Math.min(total[i] / n / typical, 3.0) / 3.0;
                // The score lies in [0, 1] and reaches 1 only when every step has one sign and the
                // boundary is at full strength.
                score = Math.abs(signed[i]) / total[i] * strength;
            }
            // Keeps the top two scores. A single perfect boundary alone gives 0.5, below STRAIGHT,
            // so it takes two strong ones.
            if (score > first) {
                second = first;
                first = score;
            } else if (score > second) {
                second = score;
            }
        }
        return (first + second) / 2;
    }

    /**
     * Words that, found in a texture's path, mark it as one that is not turned.
     */
    public static final String[] HINTS = {
            "brick", "plank", "tile", "log", "pillar", "chiseled", "chiselled",
            "polished", "carved", "carving", "engraved", "lines", "wood", "stem",
            "hyphae", "smooth", "cut_", "_cut", "pattern", "panel", "mosaic",
            "column", "stripped", "trim", "frame", "border", "beam", "shingle",
            "paver", "paving", "bond", "square", "scale", "weave", "braid",
            "herringbone", "ornate", "inlay", "glazed", "pane", "carpet", "rail",
            "slab_top", "board", "parquet", "spiral", "slant", "zag",
            "vertical", "horizontal", "groove", "slated", "twist", "stripe",
            "lantern", "dripstone", "reinforced"
    };

    public static boolean hinted(String... names) {
        return hint(names) != null;
    }

    /**
     * The first hint word found in any of the names, or null when none matches.
     */
    public static String hint(String... names) {
        if (names == null) {
            return null;
        }
        for (String name : names) {
            if (name == null) {
                continue;
            }
            // Only the path is matched, not the namespace.
            var own = name.substring(name.indexOf(':') + 1).toLowerCase(Locale.ROOT);
            for (String h : HINTS) {
                // This is a plain substring test, so a hint also matches inside a longer word; the
                // first match in HINTS order wins.
                if (own.contains(h)) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * Whether a texture may be turned.
     *
     * @param override      a decision that takes precedence over everything else, or null
     * @param reading       the texture's reading, or null
     * @param familyDefault the answer when nothing else decides
     * @param names         the names the texture is known by
     */
    public static boolean turns(Boolean override, Reading reading, boolean familyDefault,
                                String... names) {
        if (override != null) {
            return override;
        }
        // Order of precedence: override, then names, then pixels, then the default. A hinted name
        // beats any reading.
        if (hinted(names)) {
            return false;
        }
        if (reading != null && reading.read) {
            // A directional texture is not turned.
            return !reading.directional();
        }
        return familyDefault;
    }
}
