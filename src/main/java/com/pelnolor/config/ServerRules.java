package com.pelnolor.config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The settings the connected server's own rules carry, as its rules message
 * sent them, by {@code category.key}. While they are held they stand in for the
 * file's values of the same settings; with none held the file's own stand.
 */
public final class ServerRules {

    /** The Faithful Mode switch, as the rules name it. */
    private static final String FAITHFUL = "presets." + FaithfulProfile.SWITCH;

    /** Replaced whole, so a reader on another thread sees one message or the other. */
    private static volatile Map<String, String> carried = Collections.emptyMap();

    private ServerRules() {
    }

    /**
     * Holds what the server's rules carry, or nothing for null (on leaving),
     * and applies the settings again on this thread when Faithful Mode changes.
     */
    public static void carried(Map<String, String> rules) {
        String before = carried.get(FAITHFUL);
        carried = rules == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap<>(rules));
        if (!Objects.equals(before, carried.get(FAITHFUL))) {
            TrmtConfig.reread();
        }
    }

    /** The server's Faithful Mode while it carries one, else the file's switch. */
    public static boolean faithful(boolean fileSwitch) {
        String value = carried.get(FAITHFUL);
        return value == null ? fileSwitch : Boolean.parseBoolean(value.trim());
    }

    /** Whether the server's rules carry this setting. */
    public static boolean serverCarries(String category, String key) {
        return carried.containsKey(category + "." + key);
    }

    /** The server's value for this setting, or null when it carries none. */
    public static String lockedValue(String category, String key) {
        return carried.get(category + "." + key);
    }
}
