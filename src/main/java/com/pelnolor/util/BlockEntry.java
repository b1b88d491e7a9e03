package com.pelnolor.util;

/**
 * Reads block entries of the form {@code modid:block} or {@code modid:block:meta}.
 */
public final class BlockEntry {

    private BlockEntry() {}

    /** The registry name of an entry, stripped of any meta suffix. */
    public static String nameOf(String entry) {
        if (entry == null) return "";
        String t = entry.trim();
        return hasMeta(t) ? t.substring(0, t.lastIndexOf(':')) : t;
    }

    /** The meta an entry encodes, or {@code fallback} for a bare name. */
    public static int metaOf(String entry, int fallback) {
        if (entry == null) return fallback;
        String t = entry.trim();
        if (!hasMeta(t)) return fallback;
        // hasMeta already proved this segment parses, so it cannot throw here.
        return Integer.parseInt(t.substring(t.lastIndexOf(':') + 1));
    }

    /** A mod id already claims the first colon, so a meta is a third segment AND it parses as a number. */
    private static boolean hasMeta(String t) {
        int last = t.lastIndexOf(':');
        // No colon, a leading colon, or a single colon means a bare name.
        if (last <= 0 || t.indexOf(':') == last) return false;
        try {
            // A non-numeric or int-overflowing last segment stays part of the name.
            Integer.parseInt(t.substring(last + 1));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
