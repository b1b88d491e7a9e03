package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The ring of focusable parts that Tab walks, wrapping at both ends and skipping parts that are disabled.
 */
public final class FocusRing {
    private final List<String> ids;
    /**
     * By default no part is disabled.
     */
    private Predicate<String> disabled = new Predicate<String>() {
        @Override
        public boolean test(String id) {
            return false;
        }
    };

    public FocusRing(List<String> ids) {
        this.ids = new ArrayList<>(ids);
    }

    /** Sets which parts Tab steps past. */
    public FocusRing skip(Predicate<String> disabled) {
        this.disabled = disabled;
        return this;
    }

    public List<String> ids() {
        return ids;
    }

    /**
     * The part that Tab ({@code back} for shift) moves to from {@code at}, wrapping at both ends and stepping
     * past disabled parts.
     *
     * @return the id Tab moves to, or {@code null} when there is none: an empty ring, or one with every part
     *         disabled.
     */
    public String next(String at, boolean back) {
        int size = ids.size();
        if (size == 0) return null;
        // With no focus, or an id not in the ring, Tab starts at the first part and shift-Tab at
        // the last.
        int from = at == null ? -1 : ids.indexOf(at);
        int index = from < 0 ? (back ? size - 1 : 0) : (back ? from - 1 : from + 1);
        // Each part is tried at most once, so a ring with every part disabled gives null instead
        // of looping forever.
        for (int tried = 0; tried < size; tried++) {
            int wrapped = ((index % size) + size) % size;
            String id = ids.get(wrapped);
            if (!disabled.test(id)) return id;
            index += back ? -1 : 1;
        }
        return null;
    }
}
