package com.pelnolor.client.settings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * The shared thinking behind the numbers in this pack — how a number is spelled back ({@link
 * #number}), how its writing settles to its kept form ({@link #shown}), what counts as a set bound
 * ({@link #bounded}), whether typed text may be kept ({@link #check}) and what one wheel notch does
 * to it ({@link #step}, with the {@link #stepSize} the notches share).
 */
public final class NumberWords
{
    /** Java decimal syntax, lenient about the endings a pasted number carries (1. or .5). */
    private static final Pattern DECIMAL =
            Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    /**
     * No point and no exponent, so "5.0" and "1e3" are not whole.
     */
    private static final Pattern WHOLE = Pattern.compile("[+-]?\\d+");

    private NumberWords()
    {
    }

    /**
     * A number for words: plain decimal, no exponent, no padding. NaN and the infinities have no
     * such form and answer with {@link String#valueOf}.
     */
    public static String number(final double value)
    {
        // Checked first because new BigDecimal cannot parse "NaN" or "Infinity".
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return String.valueOf(value);
        }

        // Going through String.valueOf keeps the shortest decimal rather than the exact binary
        // value. 0.1 gives "0.1", and 1.0E10 gives "10000000000".
        return plain(new BigDecimal(String.valueOf(value)));
    }

    /** One value's plain decimal spelling, without trailing zeros. */
    private static String plain(final BigDecimal value)
    {
        // Zero of any scale or sign spells "0": number(-0.0) gives "0".
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    /**
     * The settled form of the writing: whole kinds as a long, float kinds through a float, double
     * kinds as a double. Unparsable or out-of-kind writing stays exactly as typed.
     */
    public static String shown(final String raw, final char kind)
    {
        if (raw == null)
        {
            return "";
        }

        String text = raw.trim();

        try
        {
            if (kind == 'F')
            {
                if (!DECIMAL.matcher(text).matches())
                {
                    // Refused writing comes back untrimmed, exactly as typed.
                    return raw;
                }

                // The float's own spelling is reparsed as a double, so "0.1" settles to "0.1".
                // Widening the float directly would give 0.10000000149011612.
                return number(Double.parseDouble(Float.toString(Float.parseFloat(text))));
            }
            if (kind == 'D')
            {
                if (!DECIMAL.matcher(text).matches())
                {
                    return raw;
                }

                return number(Double.parseDouble(text));
            }
            if (kind == 'I' && WHOLE.matcher(text).matches())
            {
                // Sign and padding settle: "+007" gives "7". Text past the long range throws and
                // is kept as typed.
                return Long.toString(Long.parseLong(text));
            }

            // Any other kind, or an 'I' value that is not whole, stays as typed.
            return raw;
        }
        catch (final NumberFormatException unreadable)
        {
            return raw;
        }
    }

    /**
     * The range line beneath a numeric row. A bounded row carries range and default; an unbounded
     * row carries only the default. List rows get no line at all.
     */
    public static String rangeLine(final boolean list,
                                   final String kind,
                                   final String min,
                                   final String max,
                                   final String def)
    {
        if (list)
        {
            return "";
        }

        // A missing bound shows as nothing; a non-numeric one shows as written.
        String shownDefault = shownBound(def);
        if (bounded(list, kind, min, max, def))
        {
            // For example min "0", max "1.50" and default "1.0" give "Range: 0 to 1.5, default 1".
            return "Range: " + shownBound(min) + " to " + shownBound(max)
                    + ", default " + shownDefault;
        }

        return "Default: " + shownDefault;
    }

    public static String shownBound(final String bound)
    {
        if (bound == null)
        {
            return "";
        }

        try
        {
            // Double.parseDouble also accepts forms that DECIMAL refuses, such as "NaN" or
            // "Infinity"; these pass through number.
            return number(Double.parseDouble(bound.trim()));
        }
        catch (final NumberFormatException notANumber)
        {
            return bound;
        }
    }

    /**
     * True when a non-list INTEGER, DOUBLE or STRING row declares a min/max pair that is not the
     * whole span. Anything unreadable — a bound that is not a number, or a STRING row whose default
     * is not numeric — counts as no bounds.
     */
    public static boolean bounded(final boolean list,
                                  final String kind,
                                  final String min,
                                  final String max,
                                  final String weight)
    {
        if (list)
        {
            return false;
        }

        boolean strings = "STRING".equals(kind);
        if (!"INTEGER".equals(kind) && !"DOUBLE".equals(kind) && !strings)
        {
            return false;
        }

        double lo, hi;

        try
        {
            lo = Double.parseDouble(min);
            hi = Double.parseDouble(max);
            if (strings)
            {
                Double.parseDouble(weight); // a STRING row's default must be numeric too
            }
        }
        catch (final RuntimeException notANumber)
        {
            // RuntimeException also covers the NullPointerException a missing min, max or default
            // raises.
            return false;
        }

        return set(lo, hi);
    }

    /** Whether a min/max differs from the int, long and double whole-span sentinels. */
    private static boolean set(final double lo, final double hi)
    {
        // The sentinels are the int, double and long extremes. One side differing is enough: min 0
        // with max 2147483647 counts as bounded.
        boolean lowSet = !(lo == Integer.MIN_VALUE || lo == -Double.MAX_VALUE || lo == Long.MIN_VALUE);
        boolean highSet = !(hi == Integer.MAX_VALUE || hi == Double.MAX_VALUE || hi == Long.MAX_VALUE);

        return lowSet || highSet;
    }

    /**
     * A bound as an exact decimal, or null when it is missing, not a number, or one of the
     * whole-span sentinels.
     */
    static BigDecimal bound(final String raw)
    {
        if (raw == null)
        {
            return null;
        }

        String trimmed = raw.trim();
        if (!DECIMAL.matcher(trimmed).matches())
        {
            return null;
        }

        double magnitude = Double.parseDouble(trimmed);
        // Each side is judged alone, so min "0" with a sentinel max yields a lower bound and no
        // upper bound.
        if (magnitude == Integer.MIN_VALUE || magnitude == Integer.MAX_VALUE
                || magnitude == -Double.MAX_VALUE || magnitude == Double.MAX_VALUE
                || magnitude == Long.MIN_VALUE || magnitude == Long.MAX_VALUE)
        {
            return null; // the whole-span sentinels count as no bound
        }

        // Built from the text, not the parsed double, so "0.1" stays exact.
        return new BigDecimal(trimmed);
    }

    /**
     * Why the text is not valid for the kind — empty, not a number, not whole, below or above a set
     * bound — or null when it may be kept. The bound is passed as the refusal's argument.
     */
    public static Refusal check(final String text,
                                final char kind,
                                final String min,
                                final String max)
    {
        // The checks run from empty, through syntax and wholeness, to the bounds; the first
        // failure wins.
        String trimmed = (text == null ? "" : text.trim());

        if (trimmed.isEmpty())
        {
            return new Refusal("pelnolor.config.own.refuse.empty", null);
        }
        if (!DECIMAL.matcher(trimmed).matches())
        {
            return new Refusal("pelnolor.config.own.refuse.notNumber", null);
        }
        if (kind == 'I' && !WHOLE.matcher(trimmed).matches())
        {
            return new Refusal("pelnolor.config.own.refuse.notWhole", null);
        }

        // The comparison is exact: "1.0000000000000000001" against a max of 1 is above.
        BigDecimal value;
        try
        {
            value = new BigDecimal(trimmed);
        }
        catch (final NumberFormatException unreadable)
        {
            return new Refusal("pelnolor.config.own.refuse.notNumber", null);
        }
        BigDecimal lo = bound(min);
        BigDecimal hi = bound(max);

        if (lo != null && value.compareTo(lo) < 0)
        {
            // The argument is the plain spelling of the bound: a min of "10.0" reads "10".
            return new Refusal("pelnolor.config.own.refuse.below", plain(lo));
        }
        if (hi != null && value.compareTo(hi) > 0)
        {
            return new Refusal("pelnolor.config.own.refuse.above", plain(hi));
        }

        return null;
    }

    /**
     * One wheel notch's size. A bounded whole-number field steps by a hundredth of its span's power
     * of ten, never below one; fractional bounded fields by 0.01, 0.1 or 1 depending on the span;
     * unbounded fields by one.
     */
    public static BigDecimal stepSize(final char kind, final String min, final String max)
    {
        BigDecimal lo = bound(min);
        BigDecimal hi = bound(max);

        if (kind == 'I')
        {
            if (lo == null || hi == null)
            {
                return BigDecimal.ONE;
            }

            /* A whole-number field never steps by less than one. */
            BigDecimal step = magnitude(hi.subtract(lo)).movePointLeft(2);

            return step.compareTo(BigDecimal.ONE) < 0 ? BigDecimal.ONE : step;
        }

        if (lo == null || hi == null)
        {
            return BigDecimal.ONE;
        }

        BigDecimal difference = hi.subtract(lo);
        // A span of 0 to 0.5 steps by 0.01, a span of 0 to 20 by 0.1, and anything over 100 by 1.
        if (difference.compareTo(BigDecimal.ONE) <= 0)
        {
            return new BigDecimal("0.01");
        }
        if (difference.compareTo(new BigDecimal(100)) <= 0)
        {
            return new BigDecimal("0.1");
        }

        return BigDecimal.ONE;
    }

    /** The largest power of ten not above the span, and never below one. */
    static BigDecimal magnitude(final BigDecimal difference)
    {
        if (difference.compareTo(BigDecimal.ONE) < 0)
        {
            return BigDecimal.ONE;
        }

        // This counts the digits of the floored span: 5000 has 4, giving 1000; 999.9 floors to
        // 999, giving 100.
        int length = difference.setScale(0, RoundingMode.FLOOR).toPlainString().length();

        return BigDecimal.ONE.movePointRight(length - 1);
    }

    /**
     * One wheel notch from the valid text, else from the default, else from the lower bound or zero.
     * Shift makes the notch ten times larger, ctrl ten times smaller; the result is clamped to the
     * set bounds.
     */
    public static String step(final String text,
                              final char kind,
                              final String min,
                              final String max,
                              final String def,
                              final int direction,
                              final boolean shift,
                              final boolean ctrl)
    {
        // The text counts only if check passes (which also proves it is non-null), so out-of-range
        // text falls back to the default. A non-decimal default falls back to the lower bound, or
        // zero.
        BigDecimal current = check(text, kind, min, max) == null
                ? new BigDecimal(text.trim())
                : (def != null && DECIMAL.matcher(def.trim()).matches()
                        ? new BigDecimal(def.trim())
                        : (bound(min) == null ? BigDecimal.ZERO : bound(min)));
        BigDecimal size = stepSize(kind, min, max);
        if (shift)
        {
            size = size.multiply(BigDecimal.TEN);
        }
        if (ctrl)
        {
            // With shift and ctrl together, the size comes back to the plain step.
            size = size.movePointLeft(1);
            if (kind == 'I' && size.compareTo(BigDecimal.ONE) < 0)
            {
                size = BigDecimal.ONE;
            }
        }

        // Only the sign of direction counts, and zero steps up.
        BigDecimal stepped = current.add(size.multiply(new BigDecimal(direction < 0 ? -1 : 1)));
        BigDecimal lo = bound(min);
        BigDecimal hi = bound(max);
        // The clamp applies after the step: 95 plus 10 with a max of 100 gives 100.
        if (lo != null && stepped.compareTo(lo) < 0)
        {
            stepped = lo;
        }
        if (hi != null && stepped.compareTo(hi) > 0)
        {
            stepped = hi;
        }

        // Whole kinds round half up, so a default of "2.5" stepped by 1 on an 'I' field gives "4".
        return kind == 'I' ? stepped.setScale(0, RoundingMode.HALF_UP).toPlainString() : plain(stepped);
    }

    /** Why typed text was refused: a language key and its optional argument. */
    public static final class Refusal
    {
        /** The reason's language key. */
        public final String key;
        /** The bound embedded into the reason, or null. */
        public final String arg;

        public Refusal(final String key, final String arg)
        {
            this.key = key;
            this.arg = arg;
        }

        @Override
        public String toString()
        {
            return arg == null ? key : key + "(" + arg + ")";
        }
    }
}
