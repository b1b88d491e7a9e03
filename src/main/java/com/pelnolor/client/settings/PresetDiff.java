package com.pelnolor.client.settings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Which entries a preset would actually change when applied to the loaded values. Entries whose
 * value already matches the preset are not changes. Numeric values compare by value ({@code 5}
 * matches {@code 5.0}), everything else by trimmed text.
 */
public final class PresetDiff
{
    /** One entry a preset would change: the value now and what the preset writes there. */
    public static final class Change
    {
        /** The entry's id. */
        public final String id;
        /** The value held now; {@code null} for an entry that has none. */
        public final String from;
        /** The value the preset lays there. */
        public final String to;

        public Change(final String id, final String from, final String to)
        {
            this.id = id;
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString()
        {
            return this.id + ": " + this.from + " to " + this.to;
        }
    }

    private PresetDiff()
    { }

    /**
     * The changes {@code preset} would make on {@code current}, first in {@code order}, then the
     * preset's remaining ids. An empty list means nothing would change.
     *
     * @param current the values held now.
     * @param preset  the values the preset lays across them.
     * @param order   the ids in the order they are shown.
     */
    public static List<Change> diff(final Map<String, String> current,
                                    final Map<String, String> preset,
                                    final List<String> order)
    {
        List<Change> out = new ArrayList<>();

        if (preset == null || preset.isEmpty())
        {
            return out;
        }

        Set<String> done = new HashSet<>();

        if (order != null)
        {
            for (final String id : order)
            {
                // done.add runs first so an id repeated in the order is judged once. Ids that are
                // not in the preset are marked but never added.
                if (done.add(id) && preset.containsKey(id))
                {
                    add(out, id, current, preset);
                }
            }
        }
        /* Preset ids missing from the order trail, in the preset map's own order. */
        for (final String id : preset.keySet())
        {
            if (done.add(id))
            {
                add(out, id, current, preset);
            }
        }

        return Collections.unmodifiableList(out);
    }

    private static void add(final List<Change> out,
                            final String id,
                            final Map<String, String> current,
                            final Map<String, String> preset)
    {
        // An entry with no current value has a null from, so any non-null preset value for it is a
        // change.
        String from = current == null ? null : current.get(id);
        String to = preset.get(id);

        if (!same(from, to))
        {
            out.add(new Change(id, from, to));
        }
    }

    /** Whether two written values are the same (numbers by value, the rest by trimmed text). */
    public static boolean same(final String a, final String b)
    {
        if (a == null || b == null)
        {
            // Both null counts as the same; only one null counts as different.
            return a == b;
        }

        BigDecimal x = number(a);
        BigDecimal y = number(b);

        // Only when both sides parse are they compared by value: "5" matches "5.0", and "1e1"
        // matches "10". Otherwise the trimmed text decides.
        return x != null && y != null ? x.compareTo(y) == 0 : a.trim().equals(b.trim());
    }

    private static BigDecimal number(final String text)
    {
        String trimmed = text.trim();

        // Blank text is not a number, so "" and "  " compare as equal trimmed text.
        if (trimmed.isEmpty())
        {
            return null;
        }

        try
        {
            // BigDecimal refuses "NaN" and "Infinity", so those compare as text.
            return new BigDecimal(trimmed);
        }
        catch (final NumberFormatException notANumber)
        {
            return null;
        }
    }
}
