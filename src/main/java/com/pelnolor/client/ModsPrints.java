package com.pelnolor.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Reads dSurround's footprints by reflection, without a hard dependency on
 * dSurround.
 */
final class ModsPrints {

    /**
     * The mod's id. Nothing in this class reads it.
     */
    static final String MOD = "dsurround";

    /** The class, field and member names read from dSurround, kept in one place. */
    static final String HOLDER = "org.orecruncher.dsurround.effects.footprints.Footprints$Holder";
    static final String INSTANCE = "INSTANCE";
    static final String PRINTS = "prints";
    static final String GROUND = "ground";

    /**
     * The reported line. {@code family} and {@code worn} are printed apart so a
     * print on unworn ground can be told from one on a worn square.
     */
    static final String LINE = "Spike walk: mods - print at=%d,%d,%d family=%s worn=%s";

    private ModsPrints() {
    }

    /**
     * The print squares dSurround has painted, or {@code null} when the mod
     * is not present or on any error.
     *
     * @return the squares, or {@code null}
     */
    static List<Object> grounds() {
        return grounds(HOLDER, ModsPrints.class.getClassLoader());
    }

    /** Same reading, from a holder class named by the caller. */
    static List<Object> grounds(String holder, ClassLoader loader) {
        try {
            // Passing true runs the holder's static initialiser, so INSTANCE is set before it is
            // read. If the class is absent, this throws and the catch below returns null.
            Class<?> type = Class.forName(holder, true, loader);
            // INSTANCE is static, so no receiver is passed.
            Object store = opened(type, INSTANCE).get(null);
            if (store == null) {
                return null;
            }
            Object queue = opened(store.getClass(), PRINTS).get(store);
            // A null or non-collection field means there is nothing to read, not an empty list.
            if (!(queue instanceof Collection)) {
                return null;
            }
            List<Object> out = new ArrayList<>();
            // A copy, so the queue may change while it is read.
            for (Object print : new ArrayList<>((Collection<?>) queue)) {
                if (print != null) {
                    // Null prints are skipped, but a print whose ground field is null still adds a
                    // null entry.
                    out.add(opened(print.getClass(), GROUND).get(print));
                }
            }
            return out;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException absent) {
            return null;
        }
    }

    /**
     * The field itself, already open.
     *
     * @param type class to read
     * @param name field to read
     * @return the opened field
     * @throws NoSuchFieldException if the class has no such field
     */
    private static Field opened(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The line, exactly as it is printed.
     *
     * @param x print x
     * @param y print y
     * @param z print z
     * @param family what the spot carries
     * @param worn whether any part of it lies on a worn square
     * @return the line
     */
    static String line(int x, int y, int z, String family, boolean worn) {
        // Locale.ROOT keeps the digits the same under any default locale. For example, (1, 64, -3,
        // "sand", true) gives "... print at=1,64,-3 family=sand worn=true".
        return String.format(Locale.ROOT, LINE, x, y, z, family, worn);
    }

    /**
     * Which of the two paths was never taken, or {@code null} if the walk cannot
     * be blamed.
     *
     * @param onScene prints the ground asked for
     * @param onWorn of those, the ones that touched a worn square
     * @return what to report
     */
    static String fault(int onScene, int onWorn) {
        // This is checked first because onWorn counts a subset of onScene.
        if (onScene <= 0) {
            return "the walk along every worn line laid no print on the scene at all"
                    + ", so nothing was asked of any square";
        }
        if (onWorn <= 0) {
            return onScene + " print(s) on unworn ground and none on a worn square"
                    + ", so the ghost does not take footprints";
        }
        // Both paths were taken, so there is nothing to report.
        return null;
    }
}
