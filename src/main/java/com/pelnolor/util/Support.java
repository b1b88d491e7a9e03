package com.pelnolor.util;

/**
 * Small texts for telling a problem apart: the crash report's line and translated sentences cut
 * around the values put into them.
 */
public final class Support {

    private Support() {
        // static only
    }

    /** What a crash report says of this mod: its version, and whether that is an early build. */
    public static String crashDetail(String version) {
        return version + (UpdateCheck.isEarly(version) ? " (an early build)" : "");
    }

    /**
     * The pieces of a translated text around its {@code %s} places, {@code places + 1} of them, so
     * each value can be styled on its own. A translation with another number of places than asked
     * for, or none at all, does not fit, and the fallback is cut instead.
     */
    public static String[] cut(String translated, String fallback, int places) {
        String text = translated != null && count(translated) == places ? translated : fallback;
        String[] pieces = new String[places + 1];
        int from = 0;
        for (int at = 0; at < places; at++) {
            int place = text.indexOf("%s", from);
            // A fallback short of places leaves the pieces after its last one empty.
            pieces[at] = place < 0 ? text.substring(from) : text.substring(from, place);
            from = place < 0 ? text.length() : place + 2;
        }
        pieces[places] = text.substring(from);
        return pieces;
    }

    private static int count(String text) {
        int count = 0;
        // The search resumes after each match, so %s%s counts two.
        for (int at = text.indexOf("%s"); at >= 0; at = text.indexOf("%s", at + 2)) {
            count++;
        }
        return count;
    }
}
