package com.pelnolor.data;

import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.MobWear;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The vocabulary of the mod-data files: every key the loader knows, per kind folder, plus the keys
 * of the file itself and of a plugin's descriptor. One place, so a key is never typed the same way twice.
 */
public final class DataKeys {

    private DataKeys() { }

    /** The format every kind folder is at. */
    public static final int FORMAT = 1;
    public static final int API_MAJOR = 1;
    public static final int API_MINOR = 0;
    /** The most entries one file may list. */
    public static final int MAX_ENTRIES = 4096;
    /** An item limit that is not bounded. */
    public static final int ANY = -1;

    /**
     * Named so the table's fourth column reads as a word rather than a bare boolean.
     */
    public static final boolean REQUIRED = true;
    public static final boolean OPTIONAL = false;

    /** One kind of value a field holds. */
    public enum Type {
        INTEGER ("integer"),
        NUMBER  ("number"),
        STRING  ("string"),
        BOOLEAN ("boolean"),
        ANYTHING ("anything"),
        OBJECT   ("object"),
        ENTRIES ("list of entries"),
        BLOCKS  ("list of block selectors"),
        ENTITIES("list of entity selectors"),
        STRINGS ("list of strings"),
        TEXTURE ("texture name"),
        TEXTURES("list of texture names"),
        BOXES   ("list of boxes");

        /** How a value of this type is named in words. */
        public final String words;

        Type(String words) { this.words = words; }

        /** A list type holds its items in one array. */
        public boolean isList() {
            // OBJECT and TEXTURE hold one value each and are not lists.
            return this == ENTRIES || this == BLOCKS || this == ENTITIES || this == STRINGS
                    || this == TEXTURES || this == BOXES;
        }
    }

    /**
     * One key: where it sits, what it holds, whether a file may leave it out, and its limits -
     * a number's range, an array's item count, a key's vocabulary.
     */
    public static final class Key {
        public final String kind;
        public final String name;
        public final Type type;
        public final boolean required;
        /** A number's bounds, a list's item bounds, NaN where there are none. */
        public double min = Double.NaN;
        public double max = Double.NaN;
        /** A key's finite vocabulary, or null. */
        public List<String> values;

        Key(String kind, String name, Type type, boolean required) {
            this.kind = kind;
            this.name = name;
            this.type = type;
            this.required = required;
        }

        Key range(double min, double max) { this.min = min; this.max = max; return this; }

        /**
         * Item counts land in the same fields as a number's range. ANY as max stores -1.
         */
        Key items(int min, int max) { this.min = min; this.max = max; return this; }

        Key values(String... keys) { this.values = Collections.unmodifiableList(Arrays.asList(keys)); return this; }

        /**
         * Copies the list, so later changes to the caller's list do not reach the key.
         */
        Key values(List<String> keys) { this.values = Collections.unmodifiableList(new ArrayList<>(keys)); return this; }

        /**
         * Tests min alone, since range and items always set both bounds together.
         */
        public boolean hasRange() { return !Double.isNaN(min); }
    }

    /** Every family key, and "none". */
    public static final List<String> FAMILIES_AND_NONE = familyKeys(false, true);
    /** The staged family keys, and "none". */
    public static final List<String> STAGED_FAMILIES_AND_NONE = familyKeys(true, true);
    /** Every {@link MobWear.Group}, lowercased. */
    public static final List<String> MOB_GROUPS = mobGroups();

    /**
     * The vocabulary of a looks entry's "look" key, in the order listed.
     */
    public static final List<String> LOOK_IDS = Collections.unmodifiableList(Arrays.asList(
            "grass", "dirt", "sand", "polish", "crack", "smooth", "crack_lite", "smooth_heavy",
            "dirt_lite", "smooth_crack", "smooth_dirt", "crack_dirt", "crack_dirt_lite",
            "flesh", "taint", "sculk", "cloud",
            "sand_trodden", "gravel_parted", "cobble_polished", "snow_packed",
            "ice_scuffed", "nether_charred", "end_bleached"));

    /**
     * Built after FAMILIES_AND_NONE, STAGED_FAMILIES_AND_NONE, MOB_GROUPS and LOOK_IDS. Static
     * fields initialize in textual order, so moving any of them below this table would hand
     * values(List) a null while the class loads.
     */
    private static final Key[] TABLE = {
            // --- the file itself --------------------------------------------------------------
            key("file", "format",   Type.INTEGER, REQUIRED).range(FORMAT, FORMAT),
            key("file", "requires", Type.STRING,  OPTIONAL),
            key("file", "_",        Type.ANYTHING, OPTIONAL),
            key("file", "entries",  Type.ENTRIES, REQUIRED).items(0, MAX_ENTRIES),
            // --- one entry of the table of families -------------------------------------------
            key("families", "blocks",         Type.BLOCKS,  REQUIRED).items(1, ANY),
            key("families", "family",         Type.STRING,  OPTIONAL).values(FAMILIES_AND_NONE),
            key("families", "resistance",     Type.NUMBER,  OPTIONAL).range(1, 64),
            key("families", "repairWith",     Type.BLOCKS,  OPTIONAL).items(1, ANY),
            key("families", "cover",          Type.STRING,  OPTIONAL).values("breaks", "holds"),
            key("families", "wearsThroughTo", Type.STRINGS, OPTIONAL).items(1, ANY)
                    .values(STAGED_FAMILIES_AND_NONE),
            // --- one entry of the table of looks ----------------------------------------------
            key("looks", "blocks",     Type.BLOCKS,   REQUIRED).items(1, ANY),
            key("looks", "look",       Type.STRING,   OPTIONAL).values(LOOK_IDS),
            key("looks", "strength",   Type.NUMBER,   OPTIONAL).range(0, 1),
            key("looks", "face",       Type.TEXTURE,  OPTIONAL),
            key("looks", "innerLayer", Type.TEXTURE,  OPTIONAL),
            key("looks", "stages",     Type.TEXTURES, OPTIONAL).items(2, 16),
            key("looks", "turns",      Type.BOOLEAN,  OPTIONAL),
            // --- one entry of the table of shapes ---------------------------------------------
            key("shapes", "blocks",        Type.BLOCKS,  REQUIRED).items(1, ANY),
            key("shapes", "shape",         Type.STRING,  REQUIRED).values("full", "slab", "stair", "boxes"),
            key("shapes", "state",         Type.OBJECT,  OPTIONAL),
            key("shapes", "meta",          Type.INTEGER, OPTIONAL).range(0, 15),
            key("shapes", "boxes",         Type.BOXES,   OPTIONAL).items(1, 8),
            key("shapes", "maxSinkPixels", Type.INTEGER, OPTIONAL).range(0, 15),
            key("shapes", "sinks",         Type.BOOLEAN, OPTIONAL),
            // --- one entry of the table of wearers --------------------------------------------
            key("wearers", "entities",   Type.ENTITIES, REQUIRED).items(1, ANY),
            key("wearers", "multiplier", Type.NUMBER,   OPTIONAL).range(0, 4),
            key("wearers", "group",      Type.STRING,   OPTIONAL).values(MOB_GROUPS),
            // --- plugin.json ------------------------------------------------------------------
            key("plugin", "format",   Type.INTEGER, REQUIRED).range(FORMAT, FORMAT),
            key("plugin", "requires", Type.STRING,  OPTIONAL),
            key("plugin", "_",        Type.ANYTHING, OPTIONAL),
            key("plugin", "class",    Type.STRING,  REQUIRED),
    };

    public static final int BOX_NUMBERS = 6;
    public static final int BOX_PIXELS = 16;

    /**
     * Must follow TABLE, since index() reads it while the class loads.
     */
    private static final Map<String, Map<String, Key>> BY_KIND = index();

    private static Key key(String kind, String name, Type type, boolean required) {
        return new Key(kind, name, type, required);
    }

    /**
     * Groups keys by kind in table order. A second key with the same kind and name would replace
     * the first's value but keep the first one's position.
     */
    private static Map<String, Map<String, Key>> index() {
        Map<String, Map<String, Key>> out = new LinkedHashMap<>();
        for (Key key : TABLE) {
            Map<String, Key> kind = out.get(key.kind);
            if (kind == null) { kind = new LinkedHashMap<>(); out.put(key.kind, kind); }
            kind.put(key.name, key);
        }
        // setValue on an entry is not a structural change, so it is allowed while iterating.
        for (Map.Entry<String, Map<String, Key>> each : out.entrySet()) {
            each.setValue(Collections.unmodifiableMap(each.getValue()));
        }
        return Collections.unmodifiableMap(out);
    }

    /** The keys of a kind (or of {@code plugin} or {@code file}) in table order; empty for a kind it does not know. */
    public static Map<String, Key> of(String kind) {
        // Never null: an unknown kind, or null, gives an empty map.
        Map<String, Key> keys = BY_KIND.get(kind);
        return keys == null ? Collections.emptyMap() : keys;
    }

    /** Every key the loader knows, in table order. */
    public static List<Key> all() { return Collections.unmodifiableList(Arrays.asList(TABLE)); }

    /**
     * Keeps SurfaceFamily.values() order, filtered to staged families when asked, with "none"
     * always last.
     */
    private static List<String> familyKeys(boolean stagedOnly, boolean withNone) {
        List<String> out = new ArrayList<>();
        for (SurfaceFamily family : SurfaceFamily.values()) {
            if (!stagedOnly || family.staged) { out.add(family.key()); }
        }
        if (withNone) { out.add("none"); }
        return Collections.unmodifiableList(out);
    }

    private static List<String> mobGroups() {
        List<String> out = new ArrayList<>();
        for (MobWear.Group group : MobWear.Group.values()) { out.add(group.name().toLowerCase(Locale.ROOT)); }
        return Collections.unmodifiableList(out);
    }
}
