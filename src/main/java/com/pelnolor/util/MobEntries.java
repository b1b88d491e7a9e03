package com.pelnolor.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the lines of the mobs list ({@code multipliers.mobs}): a name, optionally followed by a
 * weight after the last colon, as in {@code zombie:2} or {@code minecraft:zombie:0.5}.
 */
public final class MobEntries {

    /** The weight of a line that names none, or names one that cannot be read. */
    private static final float DEFAULT_WEIGHT = 1.0f;

    /** The list entry standing for every mob the list does not name. */
    private static final String EVERY_MOB = "*";

    private MobEntries() {
        // static only
    }

    /** One read line. */
    public static final class Entry {
        /** The name as the line gives it, trimmed. */
        public final String name;
        /** The weight; 1 when the line names none or it is unreadable. */
        public final float weight;
        /** Whether the text after the last colon was meant as a weight but does not read as one. */
        public final boolean badWeight;

        Entry(String name, float weight, boolean badWeight) {
            this.name = name;
            this.weight = weight;
            this.badWeight = badWeight;
        }
    }

    /**
     * One line read, or null for a blank one.
     *
     * <p>The text after the last colon is the weight when it reads as a number (negatives, NaN
     * and infinities included; the callers judge those). When it does not, a line shaped like a
     * registry name ({@code minecraft:zombie}) is that name with no weight, and any other line
     * keeps the text before the colon as its name and is flagged as having a bad weight. A line
     * starting with its only colon is read whole.
     */
    public static Entry parse(String line) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        String text = line.trim();
        int colon = text.lastIndexOf(':');
        if (colon <= 0) {
            return new Entry(text, DEFAULT_WEIGHT, false);
        }
        String name = text.substring(0, colon).trim();
        try {
            // parseFloat trims the tail itself, so "zombie: 2" weighs 2.
            return new Entry(name, Float.parseFloat(text.substring(colon + 1)), false);
        } catch (NumberFormatException notANumber) {
            // The same shape ListLine takes a mob line's registry name in.
            if (text.matches("[a-z0-9_.-]+:[a-z][a-z0-9_./-]*")) {
                return new Entry(text, DEFAULT_WEIGHT, false);
            }
            return new Entry(name, DEFAULT_WEIGHT, true);
        }
    }

    /**
     * Every line's weight by its trimmed, lower-case name; blank lines are skipped, and a name
     * given twice keeps the weight of its last line.
     */
    public static Map<String, Float> table(String[] lines) {
        Map<String, Float> table = new LinkedHashMap<>();
        if (lines == null) {
            return table;
        }
        for (String line : lines) {
            Entry entry = parse(line);
            if (entry != null) {
                table.put(entry.name.toLowerCase(Locale.ROOT), entry.weight);
            }
        }
        return table;
    }

    /**
     * The weight a table gives a mob: its own entry, else the {@code *} entry, else 0, for a mob
     * the list does not name costs nothing.
     */
    public static float lookup(Map<String, Float> table, String id) {
        if (table == null || id == null) {
            return 0f;
        }
        Float own = table.get(id.trim().toLowerCase(Locale.ROOT));
        if (own != null) {
            return own;
        }
        Float every = table.get(EVERY_MOB);
        return every != null ? every : 0f;
    }
}
