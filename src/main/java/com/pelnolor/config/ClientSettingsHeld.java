package com.pelnolor.config;

import com.pelnolor.Trmt;
import com.pelnolor.util.ClientSettingRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The settings this server is holding this player to, for the length of their
 * visit.
 *
 * The player's own values are kept in memory, and whatever is written to the
 * held settings in their file during the visit is taken back, so the file keeps
 * the player's own.
 *
 * The visit itself is {@link ClientSettingRules.Visit}; this side only puts its
 * decisions into the settings and takes them back out.
 */
public final class ClientSettingsHeld {

    /**
     * Guarded by this class's lock, like OWN and SAID.
     */
    private static final ClientSettingRules.Visit VISIT = new ClientSettingRules.Visit();

    /** What each setting held is, as the player wrote it. */
    private static final Map<String, String> OWN = new HashMap<String, String>();

    /** Settings already said not to apply here: each is said once a visit. */
    private static final Set<String> SAID = new TreeSet<String>();

    private ClientSettingsHeld() { }

    /**
     * Hold the player to the server's settings.
     *
     * @param sent the server's settings as sent
     * @return whether what is held changed
     */
    public static synchronized boolean hold(List<ClientSettingRules.Rule> sent) {
        // On the server's own world anything held is dropped, and the return says whether that
        // changed what was held.
        if (Trmt.runningServer() != null) {
            // This is the server's own world: its value is the settings.
            boolean had = VISIT.held();
            release();
            return had;
        }
        // With no settings loaded, every spec comes back null.
        boolean moved = VISIT.hold(sent, specs(TrmtConfig.raw()));
        for (Map.Entry<String, String> each : VISIT.notApplying().entrySet()) {
            // Release empties SAID, so each setting is reported again on the next visit.
            if (SAID.add(each.getKey())) {
                Trmt.LOG.info("This server sets {}, which does not apply here: {}", each.getKey(), each.getValue());
            }
        }
        return moved;
    }

    /** Stop holding the player to anything. */
    public static synchronized void release() {
        VISIT.release();
        OWN.clear();
        SAID.clear();
    }

    public static synchronized boolean held() {
        // The server's own world is not a visit, whatever else is in memory.
        return VISIT.held() && Trmt.runningServer() == null;
    }

    public static synchronized int count() {
        return held() ? VISIT.count() : 0;
    }

    /** The server's forced value for this setting, or null. */
    public static synchronized String forced(String category, String key) {
        return held() ? VISIT.forced(ClientSettingRules.id(category, key)) : null;
    }

    /** What the server suggests here, or null when it does not suggest it. */
    public static synchronized String suggestion(String category, String key) {
        if (!held()) return null;
        String id = ClientSettingRules.id(category, key);
        return VISIT.suggested(id) ? VISIT.serverValue(id) : null;
    }

    /**
     * The player chooses a value for a suggested setting, kept for this visit
     * when it checks out.
     *
     * @return whether the setting is suggested
     */
    public static synchronized boolean choose(String category, String key, String value) {
        // Returns true whenever the setting is suggested, even when the value is refused or the
        // setting is not in the file; only a value that checks out is kept.
        if (!held() || !VISIT.suggested(ClientSettingRules.id(category, key))) return false;
        String id = ClientSettingRules.id(category, key);
        ConfigFile.Setting property = find(TrmtConfig.raw(), id);
        ClientSettingRules.Verdict verdict = property == null ? null
            : ClientSettingRules.check(id, value, spec(category, key, property));
        if (verdict != null && verdict.taken()) {
            VISIT.chose(id, verdict.value);
        }
        return true;
    }

    /** Whether the server suggests this setting. */
    public static synchronized boolean suggested(String category, String key) {
        return held() && VISIT.suggested(ClientSettingRules.id(category, key));
    }

    /** The value this setting is read as here, or null if it is not held. */
    public static synchronized String effective(String category, String key) {
        return held() ? VISIT.effective(ClientSettingRules.id(category, key)) : null;
    }

    /** Settings this server sets that do not apply to this player. */
    public static synchronized Map<String, String> notApplying() {
        return held() ? new LinkedHashMap<String, String>(VISIT.notApplying())
                      : new LinkedHashMap<String, String>();
    }

    /**
     * What the player's game is set to now, for every settable setting: the
     * value in effect where one is held, otherwise the value in the file.
     */
    public static synchronized Map<String, String> current() {
        Map<String, String> out = new LinkedHashMap<String, String>();
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return out;
        // The loop walks a copy of the names, not the live collection.
        for (String name : new ArrayList<String>(config.getCategoryNames())) {
            ConfigFile.Category category = config.getCategory(name);
            for (Map.Entry<String, ConfigFile.Setting> each : category.getValues().entrySet()) {
                if (!ClientSettingRules.settable(name, each.getKey())) continue;
                String id = ClientSettingRules.id(name, each.getKey());
                // Effective is null for a setting that is not held, so the file's value is used
                // instead.
                String suggested = held() ? VISIT.effective(id) : null;
                out.put(id, suggested != null ? suggested : written(each.getValue()));
            }
        }
        return out;
    }

    /** Every setting a rule may name, sorted. */
    public static List<String> settable() {
        Set<String> out = new TreeSet<String>();
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return new ArrayList<String>();
        for (String name : new ArrayList<String>(config.getCategoryNames())) {
            for (String key : config.getCategory(name).keySet()) {
                if (ClientSettingRules.settable(name, key)) {
                    out.add(ClientSettingRules.id(name, key));
                }
            }
        }
        return new ArrayList<String>(out);
    }

    /** How the settings are checked: by the kind and bounds each has in this file. */
    public static ClientSettingRules.Specs specs(final ConfigFile config) {
        return new ClientSettingRules.Specs() {
            @Override
            public ClientSettingRules.Spec spec(String id) {
                ConfigFile.Setting property = ClientSettingsHeld.find(config, id);
                return property == null ? null
                    : ClientSettingsHeld.spec(ClientSettingRules.categoryOf(id), ClientSettingRules.keyOf(id),
                        property);
            }
        };
    }

    static ClientSettingRules.Spec spec(String category, String key, ConfigFile.Setting property) {
        ClientSettingRules.Kind kind;
        // A setting TrmtConfig calls a float is checked as a double, whatever type the file gives
        // it.
        if (TrmtConfig.isFloat(category, key)) kind = ClientSettingRules.Kind.DOUBLE;
        else {
            switch (property.getType()) {
                case BOOLEAN: kind = ClientSettingRules.Kind.BOOLEAN; break;
                case INTEGER: kind = ClientSettingRules.Kind.INTEGER; break;
                case DOUBLE:  kind = ClientSettingRules.Kind.DOUBLE;  break;
                default:      kind = ClientSettingRules.Kind.STRING;  break;
            }
        }
        boolean numeric = kind == ClientSettingRules.Kind.INTEGER
                       || kind == ClientSettingRules.Kind.DOUBLE;
        // Bounds are passed only for numbers, and the min and max go in as strings.
        boolean bounded = numeric && property.isBounded();
        String[] valid = property.getValidValues();
        // The gutter also accepts 0 besides its offered values.
        if ("angelicaWearGutter".equals(key) && valid != null) {
            // This is a copy, so the setting's own valid values are left alone: {"2","4"} becomes
            // {"2","4","0"} only in the spec.
            valid = Arrays.copyOf(valid, valid.length + 1);
            valid[valid.length - 1] = "0";
        }
        return new ClientSettingRules.Spec(kind, property.isList(),
            bounded ? String.valueOf(property.getMin()) : null,
            bounded ? String.valueOf(property.getMax()) : null,
            valid);
    }

    /** The setting in the file, or null when it is not there at all. */
    static ConfigFile.Setting find(ConfigFile config, String id) {
        String category = ClientSettingRules.categoryOf(id);
        String key = ClientSettingRules.keyOf(id);
        // Also null for a null config, an id with no category or key, or a category the file does
        // not have.
        if (config == null || category == null || key == null || !config.hasCategory(category)) {
            return null;
        }
        return config.getCategory(category).get(key);
    }

    /** The setting as one string, a list joined with commas. */
    static String written(ConfigFile.Setting property) {
        if (!property.isList()) return property.getString();
        StringBuilder out = new StringBuilder();
        for (String item : property.getStringList()) {
            // A list of a and b is written "a, b", and put splits that back into the same two
            // items.
            if (out.length() > 0) out.append(", ");
            out.append(item);
        }
        return out.toString();
    }

    private static void put(ConfigFile.Setting property, String value) {
        if (property.isList()) {
            List<String> items = new ArrayList<String>();
            // Split on commas, each item trimmed and empty items dropped: "a, ,b," becomes [a, b],
            // and "" becomes an empty list.
            for (String part : value.split(",")) {
                String item = part.trim();
                if (!item.isEmpty()) items.add(item);
            }
            property.set(items.toArray(new String[items.size()]));
        } else {
            property.set(value);
        }
    }

    /**
     * Pick up what was written to the held settings, keep it for the visit when
     * it checks out, and put the player's own value back in the file.
     */
    public static synchronized void takeEdits(ConfigFile config) {
        if (!held() || config == null) return;
        for (String id : VISIT.applied().keySet()) {
            ConfigFile.Setting property = find(config, id);
            String own = OWN.get(id);
            // OWN is filled only when a window closes, so a setting is skipped until a screen has
            // been closed during this visit.
            if (property == null || own == null) continue;
            String now = written(property);
            if (now.equals(own)) continue;

            // A value that does not check out is dropped, but the own value is put back either
            // way.
            ClientSettingRules.Verdict verdict = ClientSettingRules.check(id, now,
                spec(ClientSettingRules.categoryOf(id), ClientSettingRules.keyOf(id), property));
            if (verdict.taken()) VISIT.chose(id, verdict.value);
            put(property, own);
        }
    }

    /**
     * The settings as they were before a screen opened, with the held values
     * written in while it is open, so they can all be put back when it closes.
     */
    public static final class Window {
        /**
         * The four lists run in step, one entry per setting at the same index.
         */
        private final List<ConfigFile.Setting> properties = new ArrayList<ConfigFile.Setting>();
        /** Null for a setting that is not a list. */
        private final List<String[]> lists = new ArrayList<String[]>();
        private final List<String> values = new ArrayList<String>();
        private final List<Boolean> marks = new ArrayList<Boolean>();
        /** The held settings, by id. */
        private final Map<String, ConfigFile.Setting> held = new LinkedHashMap<String, ConfigFile.Setting>();
    }

    /** Open a screen's window, or null when no values are held. */
    static synchronized Window open(ConfigFile config) {
        // Close takes null and does nothing, so a screen can always pass back whatever this
        // returns.
        if (!held() || config == null) return null;
        Window window = new Window();
        for (String name : new ArrayList<String>(config.getCategoryNames())) {
            for (ConfigFile.Setting property : config.getCategory(name).getValues().values()) {
                window.properties.add(property);
                window.lists.add(property.isList() ? property.getStringList() : null);
                window.values.add(property.isList() ? null : property.getString());
                // The edited mark is kept as well, so close can undo the marks left by writing the
                // held values in.
                window.marks.add(property.edited());
            }
        }
        // Write the held values in while the screen is open.
        for (Map.Entry<String, String> each : ClientSettingRules.forRead(VISIT.applied()).entrySet()) {
            ConfigFile.Setting property = find(config, each.getKey());
            if (property == null) continue;
            // Only settings present in the file are written in and remembered.
            window.held.put(each.getKey(), property);
            put(property, each.getValue());
        }
        return window;
    }

    /**
     * Close the window: put every setting back as it was when it opened, and
     * remember the held settings' own values.
     */
    static synchronized void close(Window window) {
        if (window == null) return;
        for (int i = 0; i < window.properties.size(); i++) {
            ConfigFile.Setting property = window.properties.get(i);
            String[] list = window.lists.get(i);
            if (list != null) {
                // A setting is set only when it differs, so an untouched one is not written to.
                if (!Arrays.equals(list, property.getStringList())) {
                    property.set(list);
                }
            } else {
                String value = window.values.get(i);
                // A setting that is not a list and had no string at open is left as it is.
                if (value != null && !value.equals(property.getString())) {
                    property.set(value);
                }
            }
            // The mark is restored after the value, so putting the value back leaves the mark as
            // it was at open.
            property.edited(window.marks.get(i));
        }
        // After the loop above, each held setting carries the player's own value again, and that
        // is what OWN records for takeEdits.
        for (Map.Entry<String, ConfigFile.Setting> each : window.held.entrySet()) {
            OWN.put(each.getKey(), written(each.getValue()));
        }
    }
}
