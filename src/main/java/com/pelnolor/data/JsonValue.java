package com.pelnolor.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One value a data file declared: an object, a list, a string, a number, true, false or null.
 *
 * <p>A value remembers where in its file it began, so that a log line can point at the line that holds a wrong figure.
 *
 * A number is kept as the text that held it and only parsed when asked for. An object keeps the place of every key.
 */
public final class JsonValue {

    public enum Kind { OBJECT, ARRAY, STRING, NUMBER, BOOLEAN, NULL }

    public final Kind kind;
    public final int line;
    public final int column;

    private final Object value;
    private final Map<String, JsonValue> members;
    /**
     * This is keyed like members, and each entry is {line, column} of the key's opening quote.
     */
    private final Map<String, int[]> keyPlaces;
    private final List<JsonValue> items;

    private JsonValue(Kind kind, int line, int column, Object value,
                      Map<String, JsonValue> members, Map<String, int[]> keyPlaces, List<JsonValue> items) {
        this.kind = kind;
        this.line = line;
        this.column = column;
        this.value = value;
        this.members = members;
        this.keyPlaces = keyPlaces;
        this.items = items;
    }

    static JsonValue scalar(Kind kind, int line, int column, Object value) {
        return new JsonValue(kind, line, column, value, null, null, null);
    }

    static JsonValue object(int line, int column, LinkedHashMap<String, JsonValue> members, Map<String, int[]> places) {
        return new JsonValue(Kind.OBJECT, line, column, null,
            Collections.unmodifiableMap(members), places, null);
    }

    static JsonValue array(int line, int column, List<JsonValue> items) {
        return new JsonValue(Kind.ARRAY, line, column, null, null, null,
            Collections.unmodifiableList(items));
    }

    /**
     * These never return null: a non-object gives an empty map and a non-list an empty list, so
     * callers can loop without checking kind.
     */
    public Map<String, JsonValue> members() { return members == null ? Collections.<String, JsonValue>emptyMap() : members; }

    public List<JsonValue> items() { return items == null ? Collections.<JsonValue>emptyList() : items; }

    /**
     * This returns null both for an absent key and when this is not an object.
     */
    public JsonValue get(String key) { return members == null ? null : members.get(key); }

    /** Where a key was found; the object's own place for a key that is absent. */
    public int[] placeOf(String key) {
        int[] at = keyPlaces == null ? null : keyPlaces.get(key);
        // A key the object lacks points at the object itself, so a message about a missing key
        // still has a place.
        return at == null ? new int[] { line, column } : at;
    }

    public String string() { return kind == Kind.STRING ? (String) value : null; }

    /**
     * This is false for any non-boolean, null included.
     */
    public boolean bool() { return kind == Kind.BOOLEAN && (Boolean) value; }

    /** The text the file held, as it was written. */
    public String numberText() { return kind == Kind.NUMBER ? (String) value : null; }

    /**
     * A non-number gives NaN. The reader only keeps text that parseDouble accepts, and 1e999 comes
     * out as Infinity.
     */
    public double number() { return kind == Kind.NUMBER ? Double.parseDouble((String) value) : Double.NaN; }

    public boolean isWhole() {
        if (kind != Kind.NUMBER) return false;
        double d = number();
        // Whole means an int-sized integer however written: "3", "3.0" and "3e0" are whole, while
        // "2147483648" and "0.5" are not.
        return !Double.isInfinite(d) && d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
    }

    public String where() { return where(line, column); }

    static String where(int line, int column) { return "line " + line + ", column " + column; }

    /** A phrase naming what kind of value this is, for a log line that says what the file held. */
    public String described() {
        switch (kind) {
            case OBJECT: return "an object";
            case ARRAY: return "a list";
            case STRING: return "a string";
            case NUMBER: return "a number";
            case BOOLEAN: return "true or false";
            default: return "null";
        }
    }
}
