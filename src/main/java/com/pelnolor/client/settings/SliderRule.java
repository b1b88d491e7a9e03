package com.pelnolor.client.settings;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The slider gate: whether a setting gets a slider, the value steps it snaps to, and the
 * maths that maps the knob onto a value.
 *
 * <p>A setting slides when its bounds are numeric and increasing, and the whole span is at
 * most {@link #WHOLE_SPAN} for an int, or lies within {@code 0..1} for a double or float.
 * Every other setting stays a stepper.
 *
 * <p>Ints step by one. Other numbers step by one percent of the smallest power of ten that
 * is at least the span, so {@code 1.0 → 0.01}, {@code 0.2 → 0.01}, {@code 0.5 → 0.01} and
 * {@code 0.05 → 0.001}. The step is built as an exact decimal rather than parsed from a
 * double.
 */
public final class SliderRule {

    /* The widest whole span an int setting may have and still slide. */
    public static final int WHOLE_SPAN = 100;

    private SliderRule() {
    }

    /**
     * Whether a setting gets a slider, judged by its kind and bounds.
     */
    public static boolean slides(char number, String min, String max, String category,
            String key) {
        /* These two always slide, whatever their bounds. */
        if ("client".equals(category)
                && ("wearGradations".equals(key) || "wearRotations".equals(key))) {
            return true;
        }
        BigDecimal lo = NumberWords.bound(min);
        BigDecimal hi = NumberWords.bound(max);
        /* Missing, reversed or flat bounds never slide. */
        if (lo == null || hi == null || hi.compareTo(lo) <= 0) {
            return false;
        }
        if (number == 'I') {
            // The span is compared as a decimal, so huge bounds cannot overflow. A range of 0..100
            // slides, but 0..101 does not.
            return hi.subtract(lo).compareTo(BigDecimal.valueOf(WHOLE_SPAN)) <= 0;
        }
        if (number == 'D' || number == 'F') {
            // The upper bound already exceeds the lower one here, so this keeps both bounds inside
            // 0..1.
            return lo.signum() >= 0 && hi.compareTo(BigDecimal.ONE) <= 0;
        }
        /* Any other kind never slides. */
        return false;
    }

    /** The step a slider snaps to. */
    public static double step(char number, double min, double max) {
        // This double may not be exact, which is why value snaps against the exact decimal
        // instead.
        return stepDecimal(number, min, max).doubleValue();
    }

    /**
     * The step as an exact value: one for ints, otherwise one percent of the smallest power
     * of ten at least the span. Exact, because the knob's landing point is the nearest
     * multiple of the step and {@code 0.30000000000000004} is not a multiple of {@code 0.01}.
     */
    static BigDecimal stepDecimal(char number, double min, double max) {
        if (number == 'I') {
            return BigDecimal.ONE;
        }
        double span = max - min;
        /* An empty or invalid span falls back to a step of one hundredth. */
        if (!(span > 0.0)) {
            return new BigDecimal("0.01");
        }
        // The small nudge keeps an exact power of ten from climbing a decade when log10 lands a
        // hair above a whole number. Span 0.05 gives log10 of about -1.30 and a ceiling of -1, so
        // the step is 0.001. Span 1.0 gives exponent 0 and a step of 0.01.
        int exponent = (int) Math.ceil(Math.log10(span) - 1.0e-9);
        // This is ten to the power of exponent minus two, built by moving the decimal point so no
        // binary rounding creeps in.
        return BigDecimal.ONE.movePointRight(exponent).movePointLeft(2);
    }

    /** Where a value stands within its range, as a fraction, for the knob to sit at. */
    public static double fraction(double value, double min, double max) {
        // A flat, reversed or NaN range puts the knob at the start and avoids dividing by zero.
        if (!(max > min)) {
            return 0.0;
        }
        double at = (value - min) / (max - min);
        return at < 0.0 ? 0.0 : at > 1.0 ? 1.0 : at;
    }

    /** The nearest step to a fraction, clamped into the range. Ties round up. */
    public static double value(double fraction, double min, double max, char number) {
        double f = fraction < 0.0 ? 0.0 : fraction > 1.0 ? 1.0 : fraction;
        BigDecimal step = stepDecimal(number, min, max);
        // valueOf goes through the double's shortest decimal form, so 0.1 stays 0.1 rather than
        // becoming its long binary expansion.
        BigDecimal lo = BigDecimal.valueOf(min);
        BigDecimal hi = BigDecimal.valueOf(max);
        double raw = min + f * (max - min);
        /* How many steps the raw value stands above the minimum, computed exactly as a
           decimal, so the snapped value lands exactly on a multiple of the step. */
        BigDecimal steps = BigDecimal.valueOf(raw).subtract(lo)
                .divide(step, 0, RoundingMode.HALF_UP);
        // The step count above was rounded half up at scale zero. For a range of 0..1 and fraction
        // 0.305, raw 0.305 is 30.5 steps, which rounds to 31 and gives 0.31.
        BigDecimal snapped = lo.add(steps.multiply(step));
        // Rounding up can step past the top when the span is not a whole number of steps. For
        // 0..0.995 at fraction 1, raw is 99.5 steps, which rounds to 100 and gives 1.00, so it is
        // clamped back to 0.995.
        if (snapped.compareTo(lo) < 0) {
            snapped = lo;
        }
        if (snapped.compareTo(hi) > 0) {
            snapped = hi;
        }
        return snapped.doubleValue();
    }

    /**
     * Every setting expected to get a slider.
     */
    public static final String[] EXPECTED_1710 = {
            "client.wearGradations", "client.wearRotations",
            "client.wearCarriesWithDepth", "client.sideWearFraction",
            "client.desirePathHighlight", "client.layeredBlockShellLift",
            "surfaces.mapWearDarkening",
            "healing.wearDecayPerDay", "trampling.vegetationDropChance",
            "trampling.leavesDropChance", "trampling.groundCoverDropChance",
            "golem.wearDropChance",
            "general.bonemealRadius", "general.chunkTamperDefaultReach",
            "general.chunkTamperMaxReach", "general.chunkTamperMaxSteps",
            "general.tamperCooldownTicks", "general.tamperMendCost", "general.tamperPatchCost",
            "golem.baseRadius", "golem.blockCost", "golem.greenBand", "golem.guardRange",
            "golem.maxRadius", "golem.storeReach", "golem.targetLayers", "golem.workReach",
            "loot.chunkTamper", "loot.draughtHeavyFoot", "loot.draughtLightness",
            "loot.enchantBook", "loot.golemEgg", "loot.golemOmniUpgrade",
            "loot.golemUpgrade", "loot.guideBook", "loot.guideBookRare", "loot.tamper",
            "loot.wayfarer", "pathlight.cost", "pathlight.level", "performance.movementSampleTicks",
            "reinforce.maxLevel", "spawnward.cost",
            /* The families: three per family. */
            "families.grass.layersPerDepth", "families.grass.maxSinkPixels",
            "families.grass.stages", "families.dirt.layersPerDepth",
            "families.dirt.maxSinkPixels", "families.dirt.stages",
            "families.sand.layersPerDepth", "families.sand.maxSinkPixels",
            "families.sand.stages", "families.gravel.layersPerDepth",
            "families.gravel.maxSinkPixels", "families.gravel.stages",
            "families.stone.layersPerDepth", "families.stone.maxSinkPixels",
            "families.stone.stages", "families.cobble.layersPerDepth",
            "families.cobble.maxSinkPixels", "families.cobble.stages",
            "families.nether.layersPerDepth", "families.nether.maxSinkPixels",
            "families.nether.stages", "families.end.layersPerDepth",
            "families.end.maxSinkPixels", "families.end.stages",
            "families.snow.layersPerDepth", "families.snow.maxSinkPixels",
            "families.snow.stages", "families.ice.layersPerDepth",
            "families.ice.maxSinkPixels", "families.ice.stages",
            "families.flesh.layersPerDepth", "families.flesh.maxSinkPixels",
            "families.flesh.stages", "families.taint.layersPerDepth",
            "families.taint.maxSinkPixels", "families.taint.stages",
            "families.sculk.layersPerDepth", "families.sculk.maxSinkPixels",
            "families.sculk.stages", "families.cloud.layersPerDepth",
            "families.cloud.maxSinkPixels", "families.cloud.stages",
            "client.overlayDistanceChunks", "general.maxWearFraction", "general.wearDropChance",
            "general.wearBackupsKept"};
}
