package com.pelnolor.client.settings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Pending setting values: an opening value per setting, the edits on top of it, and the history that undoes
 * them, all testable without a menu.
 * <p>
 * Equality is numeric where both sides are numbers, so a value typed back to where it began counts as
 * unchanged.
 * <p>
 * The history is a list of <em>steps</em>, each a single set or a whole group of changes, so undo rolls back
 * exactly one of them.
 */
public final class Edits {
    /**
     * The most steps kept; the oldest is dropped once this is passed.
     */
    public static final int HISTORY = 200;

    /** What counts as a number when comparing values. */
    private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private final Map<String, String> opening;
    private final Map<String, String> defaults;
    private final Map<String, String> values;
    private final List<Map<String, String>> history = new ArrayList<>();

    public Edits(Map<String, String> opening, Map<String, String> defaults) {
        this.opening = new LinkedHashMap<>(opening);
        this.defaults = new LinkedHashMap<>(defaults);
        // Edited values start as a copy of the opening ones.
        this.values = new LinkedHashMap<>(opening);
    }

    /** Two values are the same value if they are the same string, or if both are numbers and name one amount. */
    public static boolean same(String one, String other) {
        // Null is the same only as null.
        if (one == null || other == null) return one == null && other == null;
        if (one.equals(other)) return true;
        String a = one.trim();
        String b = other.trim();
        // Only strings NUMBER accepts reach BigDecimal. For example "1.", ".5" and "2e3" pass,
        // while words fail here instead of throwing.
        if (!NUMBER.matcher(a).matches() || !NUMBER.matcher(b).matches()) return false;
        // compareTo ignores scale, so "1.0" and "1" are the same; BigDecimal.equals would say they
        // differ.
        return new BigDecimal(a).compareTo(new BigDecimal(b)) == 0;
    }

    public String value(String id) {
        return values.get(id);
    }

    public String opening(String id) {
        return opening.get(id);
    }

    public String defaultOf(String id) {
        return defaults.get(id);
    }

    public Map<String, String> values() {
        return new LinkedHashMap<>(values);
    }

    // ----- Writing -----

    /** A change to a different value is one step; the same value is stored as written but adds no step. */
    public void set(String id, String value) {
        // An equal value is stored anyway, keeping the spelling just written, such as "1.0" over
        // "1". An id with no value always takes a step, even one set to null.
        if (same(values.get(id), value) && values.containsKey(id)) {
            values.put(id, value);
            return;
        }
        Map<String, String> step = new LinkedHashMap<>();
        // The value before the change may be null when the id had none; put() then removes the id
        // on undo.
        step.put(id, values.get(id));
        values.put(id, value);
        push(step);
    }

    /** Several settings written at once are one step. */
    public void group(Map<String, String> changes) {
        Map<String, String> step = new LinkedHashMap<>();
        for (Map.Entry<String, String> change : changes.entrySet()) {
            String id = change.getKey();
            if (same(values.get(id), change.getValue()) && values.containsKey(id)) continue;
            step.put(id, values.get(id));
            values.put(id, change.getValue());
        }
        if (!step.isEmpty()) push(step);
    }

    /**
     * The step maps each id to the value it had before.
     */
    private void push(Map<String, String> step) {
        history.add(step);
        while (history.size() > HISTORY) history.remove(0);
    }

    public int steps() {
        return history.size();
    }

    /** Roll back the last step, and say which settings were in it. */
    public Set<String> undoLast() {
        if (history.isEmpty()) return new LinkedHashSet<>();
        Map<String, String> step = history.remove(history.size() - 1);
        restore(step);
        return new LinkedHashSet<>(step.keySet());
    }

    /** Undo the latest step's change to one setting, putting back the value it had before that step. */
    public boolean undo(String id) {
        for (int i = history.size() - 1; i >= 0; i--) {
            Map<String, String> step = history.get(i);
            if (!step.containsKey(id)) continue;
            // Only this setting leaves the step; the step's other settings can still be undone. A
            // step left empty is dropped.
            String before = step.remove(id);
            put(id, before);
            if (step.isEmpty()) history.remove(i);
            return true;
        }
        return false;
    }

    private void restore(Map<String, String> step) {
        for (Map.Entry<String, String> one : step.entrySet()) put(one.getKey(), one.getValue());
    }

    private void put(String id, String value) {
        // A null value means the id had no value, so it is removed rather than stored as null.
        if (value == null) values.remove(id);
        else values.put(id, value);
    }

    /** Set one setting back to its opening value. */
    public void revert(String id) {
        set(id, opening.get(id));
    }

    /** Everything back to the opening values, as one undoable step. */
    public void revertAll() {
        Map<String, String> back = new LinkedHashMap<>();
        // Only changed settings go into the step, so a revert with nothing changed adds no step.
        for (String id : changedIds()) back.put(id, opening.get(id));
        group(back);
    }

    /** The listed settings back to their defaults, as one undoable step. */
    public void resetAll(Collection<String> ids) {
        Map<String, String> reset = new LinkedHashMap<>();
        for (String id : ids) {
            // Ids with no default are left as they are.
            if (defaults.containsKey(id)) reset.put(id, defaults.get(id));
        }
        group(reset);
    }

    /** Makes the opening values the defaults. */
    public void restAtOpening() {
        // From here on, atDefault compares against the opening values.
        defaults.clear();
        defaults.putAll(opening);
    }

    // ----- Reading -----

    public boolean changed(String id) {
        return !same(values.get(id), opening.get(id));
    }

    /** The settings whose value differs from their opening value. */
    public List<String> changedIds() {
        // The union also counts ids that appear only in values and ids that have been removed
        // since opening.
        Set<String> ids = new LinkedHashSet<>(opening.keySet());
        ids.addAll(values.keySet());
        List<String> out = new ArrayList<>();
        for (String id : ids) if (changed(id)) out.add(id);
        return out;
    }

    public int changedCount() {
        return changedIds().size();
    }

    /** How many of these settings differ from their opening value. */
    public int changedIn(Collection<String> ids) {
        int count = 0;
        for (String id : ids) if (changed(id)) count++;
        return count;
    }

    /** Whether a setting is already at its default. */
    public boolean atDefault(String id) {
        return same(values.get(id), defaults.get(id));
    }
}
