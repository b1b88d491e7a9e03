package com.pelnolor.config;

import com.pelnolor.surface.SurfaceFamily;

import java.util.Arrays;
import java.util.List;

/**
 * The figures each preset rung stands for. Quality sets the wear pictures;
 * wear, healing, phases and depth set each surface family's figures, reckoned
 * from the family's shipped ones, which are the default rung.
 */
public final class Presets {

    /** The quality rungs, in order. */
    private static final List<String> QUALITY = Arrays.asList("potato", "low", "default", "high", "ultra");

    /**
     * Per quality rung: gradations, rotations, the most wear sprites, the most
     * textured surfaces, and per-surface textures (not 0 for on).
     */
    private static final int[][] QUALITY_FIGURES = {
            {16, 1, 256, 8, 0},
            {32, 2, 512, 16, 0},
            {48, 4, 1024, 32, 1},
            {64, 4, 2048, 64, 1},
            {80, 4, 4096, 128, 1}};

    /** The speed rungs of wear and healing, slowest first. */
    private static final List<String> SPEEDS = Arrays.asList("very_slow", "slow", "default", "brisk", "quick");

    /** What a speed rung multiplies thresholds and heal days by. */
    private static final double[] SLOWER_BY = {4.0, 2.0, 1.0, 0.5, 0.25};

    /** The depth rungs, and the pixels each sinks a family that ships sinking four. */
    private static final List<String> DEPTHS = Arrays.asList("none", "shallow", "default", "deep", "deepest");

    private static final int[] DEPTH_PIXELS = {0, 2, 4, 6, 8};

    /** A family's figures under a rung. */
    public static final class Figures {
        public final float thresholdMin;
        public final float thresholdMax;
        public final double healDaysPerStage;
        public final int stages;
        public final int layersPerDepth;
        public final int maxSinkPixels;

        Figures(float thresholdMin, float thresholdMax, double healDaysPerStage, int stages, int layersPerDepth,
                int maxSinkPixels) {
            this.thresholdMin = thresholdMin;
            this.thresholdMax = thresholdMax;
            this.healDaysPerStage = healDaysPerStage;
            this.stages = stages;
            this.layersPerDepth = layersPerDepth;
            this.maxSinkPixels = maxSinkPixels;
        }
    }

    private Presets() {
    }

    /**
     * A quality rung's figures: gradations, rotations, the most wear sprites,
     * the most textured surfaces, per-surface textures (not 0 for on). A rung
     * not known, custom included, gives the default's.
     */
    public static int[] quality(String rung) {
        int at = QUALITY.indexOf(rung);
        return QUALITY_FIGURES[at < 0 ? QUALITY.indexOf("default") : at].clone();
    }

    /**
     * What a rung of one axis (wear, healing, phases or depth) sets the
     * family's figures to; the figures the axis does not move stay shipped, and
     * a rung not known, custom included, moves none.
     */
    public static Figures previewed(SurfaceFamily family, String axis, String rung) {
        FamilySettings shipped = FamilySettings.shipped(family);
        float min = shipped.thresholdMin;
        float max = shipped.thresholdMax;
        double days = shipped.healDaysPerStage;
        int stages = shipped.stages;
        int layers = shipped.layersPerDepth;
        int sink = shipped.maxSinkPixels;
        int speed = SPEEDS.indexOf(rung);
        if ("wear".equals(axis) && speed >= 0) {
            min = (float) (min * SLOWER_BY[speed]);
            max = (float) (max * SLOWER_BY[speed]);
        } else if ("healing".equals(axis) && speed >= 0) {
            days *= SLOWER_BY[speed];
        } else if ("phases".equals(axis)) {
            if ("fewer".equals(rung)) {
                stages = Math.max(1, stages - 1);
            } else if ("coarse".equals(rung)) {
                stages = (stages + 1) / 2;
                layers = Math.max(1, layers / 2);
            } else if ("very_coarse".equals(rung)) {
                stages = 1;
                layers = 1;
            }
        } else if ("depth".equals(axis) && DEPTHS.contains(rung)) {
            // A family that ships flat stays flat; the rest sink in step with the rung.
            sink = Math.min(15, Math.round(sink * DEPTH_PIXELS[DEPTHS.indexOf(rung)] / 4.0F));
        }
        return new Figures(min, max, days, stages, layers, sink);
    }

    /**
     * The built-in remembered entry of a family on one axis, as its fields are
     * written, comma-separated: the default rung's figures.
     */
    public static String unremembered(String axis, SurfaceFamily family) {
        Figures shipped = previewed(family, axis, "default");
        if ("wear".equals(axis)) {
            return shipped.thresholdMin + ", " + shipped.thresholdMax;
        }
        if ("healing".equals(axis)) {
            return String.valueOf(shipped.healDaysPerStage);
        }
        if ("phases".equals(axis)) {
            return shipped.stages + ", " + shipped.layersPerDepth;
        }
        return String.valueOf(shipped.maxSinkPixels);
    }
}
