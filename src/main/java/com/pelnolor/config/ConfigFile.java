package com.pelnolor.config;

import com.pelnolor.Trmt;
import com.pelnolor.client.settings.SettingsKeys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A settings file in the Forge style: headings in braces, a setting a line as
 * {@code B:name=value}, a list as {@code S:name <} with one item a line up to
 * {@code >}, and a comment above each.
 * <p>
 * Settings are declared with their default, bounds and comment; a declared
 * setting the file lacks takes its default. As in Forge, {@code get} names the
 * heading first and the typed getters ({@code getBoolean}, {@code getInt},
 * {@code getFloat}, {@code getString}) name the setting first.
 */
public final class ConfigFile {

    /** What a setting holds; the letter before its name in the file. */
    public enum Type {
        BOOLEAN('B'), INTEGER('I'), DOUBLE('D'), STRING('S');

        final char letter;

        Type(char letter) {
            this.letter = letter;
        }

        static Type of(char letter) {
            for (Type type : values()) {
                if (type.letter == letter) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Where a comment is wrapped in the file. */
    private static final int WIDTH = 100;

    private final File file;
    /** Every heading by its dotted name, in the order the file holds them. */
    private final Map<String, Category> categories = new LinkedHashMap<>();
    /** Whether the file lacks something declared, so that it wants writing. */
    private boolean changed;

    /** Reads the file when there is one. */
    public ConfigFile(File file) {
        this.file = file;
        if (file.isFile()) {
            read();
        } else {
            changed = true;
        }
    }

    public File getConfigFile() {
        return file;
    }

    /** Whether a declaration added something the file did not hold. */
    boolean changed() {
        return changed;
    }

    public boolean hasCategory(String name) {
        return categories.containsKey(name);
    }

    /** The heading of that dotted name, made (with its parents) when missing. */
    public Category getCategory(String name) {
        Category category = categories.get(name);
        if (category == null) {
            int dot = name.lastIndexOf('.');
            if (dot > 0) {
                getCategory(name.substring(0, dot));
            }
            category = new Category(name);
            categories.put(name, category);
        }
        return category;
    }

    /** Every heading's dotted name, in file order. */
    public Collection<String> getCategoryNames() {
        return new ArrayList<>(categories.keySet());
    }

    public void setCategoryComment(String category, String comment) {
        getCategory(category).comment = comment;
    }

    /** Declares a single setting: its default, comment and kind. */
    public Setting get(String category, String key, String def, String comment, Type type) {
        return declare(category, key, type, false, new String[]{def}, comment);
    }

    /** Declares a list of text. */
    public Setting get(String category, String key, String[] def, String comment) {
        return declare(category, key, Type.STRING, true, def, comment);
    }

    /** Declares a list of numbers held in {@code [min, max]}. */
    public Setting get(String category, String key, double[] def, String comment,
                       double min, double max, boolean fixedLength, int maxLength) {
        String[] shown = new String[def.length];
        for (int i = 0; i < def.length; i++) {
            shown[i] = String.valueOf(def[i]);
        }
        Setting setting = declare(category, key, Type.DOUBLE, true, shown, comment);
        setting.bounds(min, max);
        return setting;
    }

    /** Declares a number held in {@code [min, max]}. */
    public Setting get(String category, String key, double def, String comment, double min, double max) {
        Setting setting = get(category, key, String.valueOf(def), comment + range(min, max, def), Type.DOUBLE);
        setting.bounds(min, max);
        return setting;
    }

    public boolean getBoolean(String name, String category, boolean def, String comment) {
        return bool(get(category, name, String.valueOf(def), comment + " [default: " + def + "]", Type.BOOLEAN), def);
    }

    /** A switch as written: true or false, any other word the default. */
    public static boolean bool(Setting setting, boolean def) {
        String value = setting.getString().trim();
        return "true".equalsIgnoreCase(value) || !"false".equalsIgnoreCase(value) && def;
    }

    /** A whole number, held in {@code [min, max]}; the default when it does not read. */
    public int getInt(String name, String category, int def, int min, int max, String comment) {
        Setting setting = get(category, name, String.valueOf(def), comment + range(min, max, def), Type.INTEGER);
        setting.bounds(min, max);
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(setting.getString().trim())));
        } catch (NumberFormatException notWhole) {
            return def;
        }
    }

    /** A number, held in {@code [min, max]}; the default when it does not read. */
    public float getFloat(String name, String category, float def, float min, float max, String comment) {
        // Through their shortest text, so 0.1F is written 0.1 and not as the double nearest it.
        Setting setting = get(category, name, Double.parseDouble(Float.toString(def)), comment,
                Double.parseDouble(Float.toString(min)), Double.parseDouble(Float.toString(max)));
        return (float) number(setting, def);
    }

    /** A word, which must be one of {@code valid} when that is given; the default otherwise. */
    public String getString(String name, String category, String def, String comment, String[] valid) {
        Setting setting = get(category, name, def, comment + " [default: " + def + "]", Type.STRING);
        setting.valid = valid;
        String value = setting.getString();
        return valid == null || Arrays.asList(valid).contains(value) ? value : def;
    }

    /** A bounded setting as a number, clamped; the fallback when it does not read. */
    public static double number(Setting setting, double fallback) {
        try {
            double read = Double.parseDouble(setting.getString().trim());
            if (Double.isNaN(read)) {
                return fallback;
            }
            return setting.bounded ? Math.max(setting.min, Math.min(setting.max, read)) : read;
        } catch (NumberFormatException notANumber) {
            return fallback;
        }
    }

    private static String range(double min, double max, double def) {
        return " [range: " + shown(min) + " ~ " + shown(max) + ", default: " + shown(def) + "]";
    }

    /** A number without a needless ".0". */
    private static String shown(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
    }

    private Setting declare(String category, String key, Type type, boolean list, String[] def, String comment) {
        Category heading = getCategory(category);
        Setting setting = heading.values.get(key);
        if (setting == null || setting.list != list) {
            // Absent, or a single value where a list is declared: the default stands.
            setting = new Setting(category, key, type, list, def.clone());
            heading.values.put(key, setting);
            changed = true;
        } else if (!setting.declared) {
            // The first declaration puts the setting in declaration order.
            heading.values.remove(key);
            heading.values.put(key, setting);
        }
        setting.declared = true;
        setting.type = type;
        setting.defaults = def.clone();
        setting.comment = comment;
        return setting;
    }

    // ─── Reading and writing ──────────────────────────────────────────────────────────────────

    private void read() {
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException unreadable) {
            Trmt.LOG.warn("Could not read {}; its settings start at their defaults.", file, unreadable);
            changed = true;
            return;
        }
        List<String> open = new ArrayList<>();
        Setting list = null;
        List<String> items = new ArrayList<>();
        for (int at = 0; at < lines.size(); at++) {
            String line = lines.get(at).trim();
            if (list != null) {
                if (line.equals(">")) {
                    list.values = items.toArray(new String[0]);
                    list = null;
                } else {
                    items.add(line);
                }
                continue;
            }
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            Type type = line.length() > 2 && line.charAt(1) == ':' ? Type.of(line.charAt(0)) : null;
            int eq = line.indexOf('=');
            // A setting whose value ends with a brace is no heading.
            if (line.endsWith("{") && (type == null || eq <= 2)) {
                String name = line.substring(0, line.length() - 1).trim();
                open.add(open.isEmpty() ? name : open.get(open.size() - 1) + "." + name);
                getCategory(open.get(open.size() - 1));
                continue;
            }
            if (line.equals("}")) {
                if (!open.isEmpty()) {
                    open.remove(open.size() - 1);
                }
                continue;
            }
            boolean listed = eq < 0 && line.endsWith("<");
            if (type == null || open.isEmpty() || !listed && eq < 0) {
                Trmt.LOG.warn("{} line {} is not a setting and is left out: {}", file.getName(), at + 1, line);
                continue;
            }
            String category = open.get(open.size() - 1);
            String key = (listed ? line.substring(2, line.length() - 1) : line.substring(2, eq)).trim();
            Setting setting = new Setting(category, key, type, listed,
                    listed ? new String[0] : new String[]{line.substring(eq + 1)});
            getCategory(category).values.put(key, setting);
            if (listed) {
                list = setting;
                items = new ArrayList<>();
            }
        }
    }

    /** Writes every heading and setting to the file. */
    public void save() {
        StringBuilder out = new StringBuilder("# Configuration file\n\n");
        for (Category category : categories.values()) {
            if (category.name.indexOf('.') < 0) {
                write(out, category, "");
            }
        }
        try {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                Files.createDirectories(parent.toPath());
            }
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
            changed = false;
        } catch (IOException unwritable) {
            Trmt.LOG.error("Could not write the settings to {}", file, unwritable);
        }
    }

    private void write(StringBuilder out, Category category, String indent) {
        String leaf = category.name.substring(category.name.lastIndexOf('.') + 1);
        String rule = indent + "##########################################################################################################\n";
        out.append(rule).append(indent).append("# ").append(leaf).append('\n');
        out.append(indent).append("#--------------------------------------------------------------------------------------------------------#\n");
        comment(out, category.comment, indent);
        out.append(rule).append('\n').append(indent).append(leaf).append(" {\n");
        String inner = indent + "    ";
        for (Setting setting : category.values.values()) {
            comment(out, setting.comment, inner);
            out.append(inner).append(setting.type.letter).append(':').append(setting.name);
            if (setting.list) {
                out.append(" <\n");
                for (String item : setting.values) {
                    out.append(inner).append("    ").append(item).append('\n');
                }
                out.append(inner).append(" >\n\n");
            } else {
                out.append('=').append(setting.values[0]).append("\n\n");
            }
        }
        for (Category child : categories.values()) {
            if (child.name.startsWith(category.name + ".") && child.name.indexOf('.', category.name.length() + 1) < 0) {
                write(out, child, inner);
            }
        }
        out.append(indent).append("}\n\n");
    }

    /** A comment as lines of at most {@link #WIDTH} characters, each after a '#'. */
    private static void comment(StringBuilder out, String comment, String indent) {
        if (comment == null || comment.isEmpty()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        // A space inside the closing "[range: ...]" does not break it.
        for (String word : comment.split("\\s+(?![^\\[\\]]*\\])")) {
            if (line.length() > 0 && line.length() + word.length() >= WIDTH) {
                out.append(indent).append("# ").append(line).append('\n');
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        out.append(indent).append("# ").append(line).append('\n');
    }

    // ─── Headings and settings ────────────────────────────────────────────────────────────────

    /** A heading: its settings in declaration order. */
    public static final class Category {
        private final String name;
        private String comment;
        private final Map<String, Setting> values = new LinkedHashMap<>();

        Category(String name) {
            this.name = name;
        }

        /** The full dotted name, as {@code families.sand}. */
        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public Map<String, Setting> getValues() {
            return Collections.unmodifiableMap(values);
        }

        public Set<String> keySet() {
            return Collections.unmodifiableSet(values.keySet());
        }

        public Setting get(String key) {
            return values.get(key);
        }
    }

    /** One setting: its value as written, its default, bounds and comment. */
    public static final class Setting {
        private final String category;
        private final String name;
        private final boolean list;
        private Type type;
        private String[] values;
        private String[] defaults;
        private String comment;
        private boolean bounded;
        private double min;
        private double max;
        private String[] valid;
        private boolean declared;
        private boolean edited;

        Setting(String category, String name, Type type, boolean list, String[] values) {
            this.category = category;
            this.name = name;
            this.type = type;
            this.list = list;
            this.values = values;
            this.defaults = values;
        }

        void bounds(double min, double max) {
            this.bounded = true;
            this.min = min;
            this.max = max;
        }

        public String getName() {
            return name;
        }

        /** The value as written; a list gives its first item, or an empty string. */
        public String getString() {
            return values.length == 0 ? "" : values[0];
        }

        public String[] getStringList() {
            return values.clone();
        }

        /** Each item as a number; an item that does not read is NaN. */
        public double[] getDoubleList() {
            double[] out = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                try {
                    out[i] = Double.parseDouble(values[i].trim());
                } catch (NumberFormatException notANumber) {
                    out[i] = Double.NaN;
                }
            }
            return out;
        }

        /** The default as written; an empty string for a list. */
        public String getDefault() {
            return list ? "" : defaults[0];
        }

        public String[] getDefaultList() {
            return defaults.clone();
        }

        public String getComment() {
            return comment;
        }

        public String getLanguageKey() {
            return SettingsKeys.title(category, name);
        }

        public Type getType() {
            return type;
        }

        public boolean isList() {
            return list;
        }

        public boolean isBounded() {
            return bounded;
        }

        /** The lower bound; 0 for a setting without bounds. */
        public double getMin() {
            return min;
        }

        /** The upper bound; 0 for a setting without bounds. */
        public double getMax() {
            return max;
        }

        /** The words a chooser offers, or null. */
        public String[] getValidValues() {
            return valid == null ? null : valid.clone();
        }

        /** No setting of this mod waits for a restart: each is applied when the file is read again. */
        public boolean requiresMcRestart() {
            return false;
        }

        public void set(String value) {
            values = new String[]{value};
            edited = true;
        }

        public void set(String[] items) {
            values = items.clone();
            edited = true;
        }

        public void set(boolean value) {
            set(String.valueOf(value));
        }

        public void set(int value) {
            set(String.valueOf(value));
        }

        public void set(double value) {
            set(String.valueOf(value));
        }

        /** Whether the value was set since the mark was last cleared. */
        public boolean edited() {
            return edited;
        }

        public void edited(boolean mark) {
            edited = mark;
        }
    }
}
