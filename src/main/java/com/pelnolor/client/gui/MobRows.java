package com.pelnolor.client.gui;

import com.pelnolor.config.MobNames;
import com.pelnolor.util.MobEntries;

import java.util.Collection;

/**
 * What a mobs-list line is made of: the name, optionally followed by a weight after a final {@code :}.
 *
 * <p>The parsing rides {@link MobEntries}, so the weight a cell shows is the weight the entry parser reads.</p>
 */
final class MobRows {

    /** The default weight, written out only when a line's weight differs from it. */
    static final String ONE = "1.0";

    /** The name standing for every mob. */
    private static final String EVERY_MOB = "*";

    /** One full turn of a list mob's spin: eight seconds. */
    static final long TURN_MILLIS = 8000L;

    private MobRows() {
    }

    /** The line's name, as given; empty for a line that does not parse. */
    static String nameOf(String line) {
        MobEntries.Entry entry = MobEntries.parse(line);
        return entry == null ? "" : entry.name;
    }

    /** The line's weight as given, or {@link #ONE} when none is or it is unreadable. */
    static String numberOf(String line) {
        MobEntries.Entry entry = MobEntries.parse(line);
        if (entry == null || entry.badWeight) {
            return ONE;
        }
        String trimmed = line.trim();
        int colon = trimmed.lastIndexOf(':');
        // Only the text after the last colon is taken, trimmed. A line with no colon, or a colon
        // only at its start, reads as the default.
        return colon > 0 ? trimmed.substring(colon + 1).trim() : ONE;
    }

    /** Whether {@code text} reads as a weight: a finite, non-negative number. */
    static boolean numberReads(String text) {
        if (text == null) {
            return false;
        }
        try {
            float weight = Float.parseFloat(text.trim());
            // Negatives, NaN and both infinities are refused, as is any text Float cannot parse.
            return !Float.isNaN(weight) && !Float.isInfinite(weight) && weight >= 0.0F;
        } catch (NumberFormatException notANumber) {
            return false;
        }
    }

    /** The line {@code name} and {@code number} make: the bare name when the number is empty, unreadable or
     *  1, a colon and the number otherwise. */
    static String line(String name, String number) {
        String named = name == null ? "" : name.trim();
        if (named.isEmpty()) {
            return "";
        }
        String written = number == null ? "" : number.trim();
        // The number is compared as a float, so "1", "1.0" and "1.00" all leave the bare name. For
        // example, "zombie" with "2" gives "zombie:2", and with "x" gives "zombie".
        if (!numberReads(written) || Float.parseFloat(written) == 1.0F) {
            return named;
        }
        return named + ":" + written;
    }

    /** Whether {@code line}'s name matches no registered entity. */
    static boolean unknown(String line, Collection<String> registered) {
        return !MobNames.unknown(new String[] {line}, registered).isEmpty();
    }

    /** Whether {@code line} answers to {@code name} among the registered names, per
     *  {@link MobNames#answering}. */
    private static boolean answers(String line, String name, Collection<String> registered) {
        // With no registered names, no line answers, so its picture is NONE.
        if (registered == null) {
            return false;
        }
        for (String each : MobNames.answering(new String[] {line}, registered)) {
            if (each != null && each.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** What a row draws at the left of its label: the mob itself, its spawn egg, the generic egg, or nothing. */
    enum Picture {
        MOB,
        EGG,
        GENERIC,
        NONE
    }

    /** The picture a row draws for {@code line}: the mob when its model is drawn, else its egg when there is
     *  one, else the generic egg; nothing for a line naming no known mob or every mob. */
    static Picture picture(String line, Collection<String> registered, boolean mobDrawn, boolean hasEgg) {
        String name = nameOf(line).trim();
        // The every-mob name draws nothing, even when it answers.
        if (name.isEmpty() || EVERY_MOB.equals(name) || !answers(line, name, registered)) {
            return Picture.NONE;
        }
        if (mobDrawn) {
            return Picture.MOB;
        }
        if (hasEgg) {
            return Picture.EGG;
        }
        return Picture.GENERIC;
    }

    /** The spin in degrees to show at {@code millis}: one full turn every {@link #TURN_MILLIS}. */
    static float turn(long millis) {
        // In Java the remainder keeps the sign of millis, so a negative time is wrapped forward.
        // For example, 2000 ms gives 90 degrees, and -2000 ms gives 270.
        long into = millis % TURN_MILLIS;
        if (into < 0L) {
            into += TURN_MILLIS;
        }
        return into * 360.0F / TURN_MILLIS;
    }

}
