package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The little languages this mod's fields are written in -- {@code key=value}
 * pairs separated by {@code ;}, flat lists separated by {@code ,}.
 */
public final class KeyedText {
    private KeyedText() {}

    /**
     * {@code "a=1;b=2"} to an insertion-ordered map. Malformed pairs are skipped
     * rather than thrown on, because these strings are typed into an in-game text
     * box.
     */
    public static Map<String, String> keyed(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        // A limit of -1 keeps trailing empty pieces; they, and any piece without a key, are
        // dropped below.
        for (String pair : text.split(";", -1)) {
            int eq = pair.indexOf('=');
            // A key is needed before the first '=': "=x" and "x" are skipped, and "a=b=c" gives a
            // the value "b=c". A repeated key keeps its first position and its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public static String keyed(Map<String, String> map) {
        StringBuilder out = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (out.length() > 0) {
                out.append(';');
            }
            // A null value is written as an empty one, so it reads back as "".
            out.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        return out.toString();
    }

    /** {@code "a,b,c"} to a list; an empty field is an empty list, not {@code [""]}. */
    public static List<String> commas(String text) {
        if (text == null || text.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>();
        // A limit of -1 keeps empty fields, so "a,," gives three parts and every value keeps its
        // position.
        Collections.addAll(out, text.split(",", -1));
        return out;
    }

    public static String commas(List<String> values) {
        StringBuilder out = new StringBuilder();
        if (values == null) {
            return "";
        }
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                out.append(',');
            }
            String v = values.get(i);
            out.append(v == null ? "" : v);
        }
        return out.toString();
    }

    /** Set one key and hand back the whole string. */
    public static String with(String text, String key, String value) {
        Map<String, String> map = keyed(text);
        // An existing key keeps its place; a new key goes on the end.
        map.put(key, value);
        return keyed(map);
    }

    /** Drop one key and hand back the whole string. */
    public static String without(String text, String key) {
        Map<String, String> map = keyed(text);
        map.remove(key);
        return keyed(map);
    }

    /** Set one position in a comma list, padding with blanks rather than dropping later ones. */
    public static String withPart(String text, int index, String value) {
        List<String> parts = new ArrayList<>(commas(text));
        // Blanks fill any gap, so setting index 2 of "a" to "x" gives "a,,x".
        while (parts.size() <= index) {
            parts.add("");
        }
        parts.set(index, value);
        return commas(parts);
    }
}
