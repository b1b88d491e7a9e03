package com.pelnolor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * How builds compare. A build reads as dotted numbers, optionally followed by {@code -} and an
 * early-build tail ({@code 1.2.0-beta.3}) and by {@code +} and build notes, which never count
 * ({@code 1.2.0+26.3}).
 */
public final class UpdateCheck {

    /** The numbers, the early-build tail and the notes of a readable build. */
    private static final Pattern BUILD = Pattern.compile("(\\d+(?:\\.\\d+)*)(?:-([0-9A-Za-z.-]+))?(?:\\+.*)?");
    /** The numbers a build begins with. */
    private static final Pattern LEADING = Pattern.compile("^\\d+(?:\\.\\d+)*");

    private UpdateCheck() {
        // static only
    }

    /** What the update check said of this build. */
    public static final class Answer {
        /** The newest build for this jar when it is newer than this one, else null. */
        public final String newer;
        /** Whether this build has known issues. */
        public final boolean bad;
        /** The newest build marked critical that this one lacks, or null. */
        public final String critical;
        /** What the check came to, in words, for when it names no newer build. */
        public final String said;

        public Answer(String newer, boolean bad, String critical, String said) {
            this.newer = newer;
            this.bad = bad;
            this.critical = critical;
            this.said = said;
        }
    }

    /** The dotted numbers a build begins with, such as 0.9.227 of 0.9.227-beta.1; null when it begins otherwise. */
    public static String leading(String build) {
        if (build == null) {
            return null;
        }
        Matcher numbers = LEADING.matcher(build.trim());
        return numbers.find() ? numbers.group() : null;
    }

    /**
     * Below zero when {@code a} is the older build, above zero when it is the newer, zero when they
     * are the same. Numbers compare one by one, a missing one counting as 0, so 1.2 equals 1.2.0;
     * with equal numbers an early build comes before its release, and two early tails compare part
     * by part, numbers below words.
     *
     * @throws IllegalArgumentException when either does not read as a build
     */
    public static int compare(String a, String b) {
        Matcher one = read(a);
        Matcher other = read(b);
        int byNumbers = parts(one.group(1).split("\\."), other.group(1).split("\\."), true);
        if (byNumbers != 0) {
            return byNumbers;
        }
        String tail = one.group(2);
        String otherTail = other.group(2);
        if (tail == null || otherTail == null) {
            // The release comes after any of its early builds.
            return tail == null ? otherTail == null ? 0 : 1 : -1;
        }
        return parts(tail.split("\\."), otherTail.split("\\."), false);
    }

    /** Whether the version reads as an early build: one with a tail after {@code -}. Unreadable ones are not. */
    public static boolean isEarly(String version) {
        try {
            return read(version).group(2) != null;
        } catch (IllegalArgumentException unreadable) {
            return false;
        }
    }

    private static Matcher read(String build) {
        Matcher read = BUILD.matcher(build == null ? "" : build.trim());
        if (!read.matches()) {
            throw new IllegalArgumentException("Not a build: " + build);
        }
        return read;
    }

    /**
     * Compares two lists of parts. Numbers compare by value, however long; a number sorts before
     * a word, and words sort as text. When one list is the start of the other, the missing numbers
     * count as 0 ({@code padded}) or the shorter list comes first.
     */
    private static int parts(String[] a, String[] b, boolean padded) {
        for (int at = 0; at < Math.max(a.length, b.length); at++) {
            if (!padded && (at >= a.length || at >= b.length)) {
                return Integer.signum(a.length - b.length);
            }
            String one = at < a.length ? a[at] : "0";
            String other = at < b.length ? b[at] : "0";
            boolean number = one.matches("\\d+");
            boolean otherNumber = other.matches("\\d+");
            int order;
            if (number && otherNumber) {
                // Without leading zeros, the longer number is the larger one.
                String x = one.replaceFirst("^0+(?=.)", "");
                String y = other.replaceFirst("^0+(?=.)", "");
                order = x.length() != y.length() ? x.length() - y.length() : x.compareTo(y);
            } else {
                order = number != otherNumber ? (number ? -1 : 1) : one.compareTo(other);
            }
            if (order != 0) {
                return Integer.signum(order);
            }
        }
        return 0;
    }
}
