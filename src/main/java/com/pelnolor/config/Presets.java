package com.pelnolor.config;

import com.pelnolor.surface.SurfaceFamily;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /**
     * What a rung sets, by {@code category.key}: quality the picture settings, the other axes each
     * staged family's figures; nothing for a rung the axis does not know, custom included.
     */
    static Map<String, String> figures(String axis, String rung) {
        Map<String, String> out = new LinkedHashMap<>();
        if ("quality".equals(axis)) {
            if (QUALITY.contains(rung)) {
                int[] q = quality(rung);
                out.put("client.wearGradations", String.valueOf(q[0]));
                out.put("client.wearRotations", String.valueOf(q[1]));
                out.put("client.maxWearSprites", String.valueOf(q[2]));
                out.put("surfaces.maxTexturedSurfaces", String.valueOf(q[3]));
                out.put("client.perSurfaceTextures", String.valueOf(q[4] != 0));
            }
            return out;
        }
        boolean known = "depth".equals(axis) ? DEPTHS.contains(rung) : "phases".equals(axis)
                ? Arrays.asList("fewer", "coarse", "very_coarse", "default").contains(rung) : SPEEDS.contains(rung);
        for (SurfaceFamily family : known ? SurfaceFamily.values() : new SurfaceFamily[0]) {
            if (!family.staged) {
                continue;
            }
            String f = "families." + family.key() + ".";
            Figures figures = previewed(family, axis, rung);
            if ("wear".equals(axis)) {
                out.put(f + "thresholdMin", Float.toString(figures.thresholdMin));
                out.put(f + "thresholdMax", Float.toString(figures.thresholdMax));
            } else if ("healing".equals(axis)) {
                out.put(f + "healDaysPerStage", String.valueOf(figures.healDaysPerStage));
            } else if ("phases".equals(axis)) {
                out.put(f + "stages", String.valueOf(figures.stages));
                out.put(f + "layersPerDepth", String.valueOf(figures.layersPerDepth));
            } else if ("depth".equals(axis)) {
                out.put(f + "maxSinkPixels", String.valueOf(figures.maxSinkPixels));
            }
        }
        return out;
    }

    /**
     * Puts each axis's chosen rung into force where it is not the rung last applied: the settings
     * still at the last rung's figures move to the chosen rung's, those moved off by hand stay,
     * and the chosen rung is remembered as applied. Whether any setting moved.
     */
    static boolean applyChosen(ConfigFile config) {
        boolean moved = false;
        for (String axis : new String[] {"quality", "wear", "healing", "phases", "depth"}) {
            ConfigFile.Setting chosen = config.getCategory("presets").get(axis);
            // A word the axis does not offer is read as its default rung, and that is the rung applied.
            String rung = Arrays.asList(chosen.getValidValues()).contains(chosen.getString())
                    ? chosen.getString() : chosen.getDefault();
            ConfigFile.Setting applied = config.getCategory("presets.remembered").get(axis + "LastApplied");
            String last = applied.getString().isEmpty() ? "default" : applied.getString();
            if (rung.equals(last)) {
                continue;
            }
            Map<String, String> before = figures(axis, last);
            for (Map.Entry<String, String> figure : figures(axis, rung).entrySet()) {
                String id = figure.getKey();
                int dot = id.lastIndexOf('.');
                ConfigFile.Setting setting = config.hasCategory(id.substring(0, dot))
                        ? config.getCategory(id.substring(0, dot)).get(id.substring(dot + 1)) : null;
                if (setting != null && (!before.containsKey(id) || same(setting.getString(), before.get(id)))) {
                    setting.set(figure.getValue());
                    moved = true;
                }
            }
            applied.set(rung);
        }
        return moved;
    }

    /** Whether two values are the same number, or else the same words. */
    private static boolean same(String a, String b) {
        try {
            return Double.parseDouble(a.trim()) == Double.parseDouble(b.trim());
        } catch (NumberFormatException words) {
            return a.trim().equalsIgnoreCase(b.trim());
        }
    }
}
