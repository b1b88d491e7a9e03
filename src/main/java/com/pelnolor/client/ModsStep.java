package com.pelnolor.client;

import java.util.Locale;

/**
 * Spike walk: reads the step offset that Smooth Steps keeps on the player and
 * checks it against the rise the walk met.
 *
 * <p>
 * The mod is reached only by reflection, so nothing here needs it to be
 * installed: when it is missing, or the entity is not its tracker, there is
 * simply no offset to read.
 */
final class ModsStep {
    /** The mod id of Smooth Steps. */
    static final String MOD = "smooth_steps";

    /** The interface Smooth Steps puts on a tracked entity, and the method that reads its offset. */
    static final String TRACKER = "net.countered.smoothsteps.IStepTracker";
    static final String OFFSET = "smoothSteps$getOffset";

    /** The line printed for one reading. */
    static final String LINE = "Spike walk: mods - step rise=%.3f offset=%.3f";

    /** A rise or offset this small counts as none. */
    static final double STILL = 0.0001;

    /** The highest rise that still counts as a step. */
    static final double STEP_UP = 0.6;

    private ModsStep() {
    }

    /** Reads the Smooth Steps offset of the entity, or null when it cannot be read. */
    static Double offsetOf(Object entity) {
        return offsetOf(entity, TRACKER);
    }

    /**
     * Reads the offset through the named tracker type; any reflective failure,
     * a type the entity does not implement, or a non-numeric answer gives null.
     */
    static Double offsetOf(Object entity, String tracker) {
        if (entity == null) {
            return null;
        }
        try {
            // The type is looked up through the entity's own class loader and is not initialised,
            // so a missing mod only throws here and ends in null.
            Class<?> type = Class.forName(tracker, false, entity.getClass().getClassLoader());
            if (!type.isInstance(entity)) {
                return null;
            }
            // The same name as OFFSET.
            Object said = type.getMethod("smoothSteps" + "$getOffset").invoke(entity);
            // A null or non-numeric answer reads as no offset.
            return said instanceof Number ? ((Number) said).doubleValue() : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            return null;
        }
    }

    /** The printed line for a rise and its offset. */
    static String line(double rise, double offset) {
        // Locale.ROOT keeps the decimal point a dot in every locale, so a rise of 0.5 always
        // prints as 0.500.
        return String.format(Locale.ROOT, LINE, rise, offset);
    }

    /** Whether a lip is more than nothing and no higher than a step. */
    static boolean walkable(double lip) {
        // A lip of exactly 0.6 still counts as a step, while 0.0001 counts as none.
        return lip > STILL && lip <= STEP_UP;
    }

    /**
     * Why a reading does not show Smooth Steps following the rise, or null when
     * it does.
     */
    static String fault(double rise, Double offset) {
        // Written as a negation so that a NaN rise also counts as no rise.
        if (!(rise > STILL)) {
            return "the walk over the rut's lip met no rise";
        }
        if (offset == null) {
            return "the player is no " + TRACKER + ", so the offset of the rise"
                    + " could not be read";
        }
        // A negative offset counts as well as a positive one, and a NaN offset counts as nought.
        if (!(Math.abs(offset) > STILL)) {
            return String.format(Locale.ROOT,
                    "a rise of %.3f left the offset at nought", rise);
        }
        return null;
    }
}
