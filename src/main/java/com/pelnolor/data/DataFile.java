package com.pelnolor.data;

import com.pelnolor.data.DataProblems.Problem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one data file - plugin.json or a file of entries: the format first, the file's
 * {@code requires} next, then the keys it must have, the keys it does not, each entry
 * whole, and each valued key. Only what leaves the file senseless refuses it; what a
 * format 1 file does not know is set aside, and every problem is named with the entry it
 * happened in and where it happened, as a line in {@link DataProblems}.
 */
public final class DataFile {

    /** Where a source file of a mod sits inside a jar or its folder. */
    private static final Pattern IN_PACK = Pattern.compile("^(?:assets|data)/([^/]+)/trmtr/(.+)$");

    /** Where a config override sits: config/trmtr/<namespace>/... */
    private static final Pattern IN_CONFIG = Pattern.compile("^config/trmtr/([^/]+)/(.+)$");

    /** A version as it is written in a file: two whole numbers, nothing set beside them. */
    private static final Pattern REQUIRES = Pattern.compile("^([0-9]{1,4})\\.([0-9]{1,4})$");

    /** A class name as it is written - a fully qualified class name. */
    private static final Pattern CLASS_NAME =
            Pattern.compile("^[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)+$");

    /** A texture name as it is written, optionally namespaced. */
    private static final Pattern TEXTURE = Pattern.compile("^([-A-Za-z0-9_.]+:)?[-A-Za-z0-9_./]+$");

    /** Where a data file stands before its body is read - chosen by its place alone. */
    public static final class Place {
        public final String namespace;
        public final DataKind kind;
        /** The folder the file sits in, or plugin.json for the plugin file. */
        public final String folder;

        Place(String namespace, DataKind kind, String folder) {
            this.namespace = namespace;
            this.kind = kind;
            this.folder = folder;
        }
    }

    /**
     * The place a path stands at, or null when it is not the path of a data file - what is
     * not ours is ignored without a word.
     */
    public static Place place(String path) {
        if (path == null) {
            return null;
        }
        // A mod's own path is tried first, then a config override. Both yield the namespace and
        // the rest of the path in the same two groups.
        Matcher m = IN_PACK.matcher(path);
        if (!m.matches()) {
            m = IN_CONFIG.matcher(path);
        }
        if (!m.matches()) {
            return null;
        }
        String namespace = m.group(1);
        String rest = m.group(2);
        // plugin.json counts only when it sits directly under trmtr.
        if (rest.equals("plugin.json")) {
            return new Place(namespace, DataKind.PLUGIN, "plugin.json");
        }
        // Anything else inside trmtr must be a <folder>/<something>.json.
        int slash = rest.indexOf('/');
        // The folder must be non-empty and a name must stand between the slash and ".json".
        // "wearers/.json" fails (13 - 7 = 6), while "wearers/a.json" passes (14 - 7 = 7). Deeper
        // paths pass too, filed under their first folder.
        if (slash > 0 && rest.endsWith(".json") && rest.length() - slash > ".json".length() + 1) {
            String folder = rest.substring(0, slash);
            return new Place(namespace, DataKind.byFolder(folder), folder);
        }
        return null;
    }

    /** What one file read up: the entries it carried and what it cost. */
    public static final class Read {
        public final List<DataEntry> entries = new ArrayList<>();
        /** Set when the file is a plugin.json, its declared {@code class}. */
        public String pluginClass;
        /** True when the file was refused as a whole. */
        public boolean refused;
        /** True when the file needs a newer trmtr-api and was skipped. */
        public boolean skipped;
        /** How many selectors were skipped because this edition does not read their form. */
        public int unreadable;
        /** How many entries were refused. */
        public int entriesRefused;
        public final List<DataProblems.Problem> problems = new ArrayList<>();

        /** True when the file was neither refused nor skipped. */
        public boolean read() {
            return !refused && !skipped;
        }
    }

    /** Refuses one entry, at the place within it that broke it. */
    private static final class EntryRefused extends Exception {
        private static final long serialVersionUID = 1L;
        final JsonValue at;

        EntryRefused(JsonValue at, String message) {
            // No suppression and no stack trace: this only carries a refusal up to the entry loop,
            // so it is kept cheap.
            super(message, null, false, false);
            this.at = at;
        }
    }

    private final DataSource source;
    private final String path;
    private final Place place;
    private final Selector.Forms forms;
    private final DataProblems problems;

    /**
     * Each DataFile reads one file once and fills this one result.
     */
    private final Read read = new Read();

    private DataFile(DataSource source, String path, Place place, Selector.Forms forms, DataProblems problems) {
        this.source = source;
        this.path = path;
        this.place = place;
        this.forms = forms;
        this.problems = problems;
    }

    /**
     * Reads one file from its parsed json. A file that breaks the reader itself is refused
     * like any other bad file.
     */
    static Read read(DataSource source, String path, Place place, JsonReader.Result json,
                     Selector.Forms forms, DataProblems problems) {
        // A new reader per file, so no state carries over from one file to the next.
        DataFile file = new DataFile(source, path, place, forms, problems);
        try {
            file.body(json);
        } catch (RuntimeException unexpected) {
            // Whatever was gathered before the failure is dropped, so a half-read file gives
            // nothing. Problems already said stay said.
            file.read.entries.clear();
            file.read.pluginClass = null;
            // Line and column 0 give no place in the file, since the failure was not at any one
            // value.
            file.refuseFile(0, 0, "TRMTR could not read it (" + unexpected.getClass().getName() + ")",
                    "report this to TRMTR");
        }
        return file.read;
    }

    private void problem(Problem.Outcome outcome, int entry, int line, int column,
                         String message, String action) {
        Problem problem = new Problem(outcome, source, path, entry, line, column, message, action);
        read.problems.add(problem);
        // Every problem is kept with this file's result and also said at once to the shared
        // problems.
        problems.say(problem);
    }

    private void refuseFile(int line, int column, String message, String action) {
        read.refused = true;
        problem(Problem.Outcome.FILE_REFUSED, 0, line, column, message, action);
    }

    /** The file's body, in order of what must be true before the rest of it means anything. */
    private void body(JsonReader.Result json) {
        if (!json.ok()) {
            // A parse failure is placed where the parser stopped.
            refuseFile(json.line, json.column, json.problem, source.reportTo());
            return;
        }
        JsonValue top = json.value;
        if (top.kind != JsonValue.Kind.OBJECT) {
            refuseFile(top.line, top.column, "the file is " + top.described() + ", not an object",
                    source.reportTo());
            return;
        }
        boolean plugin = place.kind == DataKind.PLUGIN;
        Map<String, DataKeys.Key> keys = DataKeys.of(plugin ? "plugin" : "file");

        // The format comes first and nothing is read before it: a file without one does
        // not say what kind of file it is.
        JsonValue format = top.get("format");
        if (format == null) {
            refuseFile(top.line, top.column,
                    "it has no \"format\" - a format 1 file begins { \"format\": 1", source.reportTo());
            return;
        }
        if (!format.isWhole()) {
            refuseFile(format.line, format.column,
                    "\"format\" must be a whole number, found " + format.described(), source.reportTo());
            return;
        }
        // isWhole came first, so the cast drops no fraction. A whole number beyond int range
        // narrows to Integer.MAX_VALUE or MIN_VALUE and is still refused below.
        int formatNumber = (int) format.number();
        if (formatNumber > 1) {
            refuseFile(format.line, format.column,
                    "format " + formatNumber + " is newer than the format this TRMTR reads (1)",
                    source.reportTo());
            return;
        }
        if (formatNumber < 1) {
            refuseFile(format.line, format.column,
                    "format " + formatNumber + " is no format (the first is 1)", source.reportTo());
            return;
        }

        // A file that needs a newer trmtr-api is skipped with a line saying so, not refused.
        JsonValue requires = top.get("requires");
        if (requires != null) {
            // A requires that is not a string leaves no matcher and is refused like a malformed
            // version.
            Matcher m = requires.string() == null ? null : REQUIRES.matcher(requires.string());
            if (m == null || !m.matches()) {
                refuseFile(requires.line, requires.column,
                        "\"requires\" must be a version as major.minor, such as \"1.0\"", source.reportTo());
                return;
            }
            // At most four digits each, so parseInt cannot overflow.
            int major = Integer.parseInt(m.group(1));
            int minor = Integer.parseInt(m.group(2));
            // "1.1" and "2.0" are skipped, while "1.0" and "0.9" are read on.
            if (major > 1 || (major == 1 && minor > 0)) {
                read.skipped = true;
                problem(Problem.Outcome.SKIPPED, 0, requires.line, requires.column,
                        "it needs trmtr-api " + major + "." + minor + " and this TRMTR carries 1.0",
                        "a newer TRMTR reads it");
                return;
            }
        }

        // What is not of this format is set aside with its place, never read as something else.
        for (Map.Entry<String, JsonValue> member : top.members().entrySet()) {
            if (!keys.containsKey(member.getKey())) {
                int[] at = top.placeOf(member.getKey());
                problem(Problem.Outcome.IGNORED, 0, at[0], at[1], "the key \"" + member.getKey()
                        + "\" is not a key of " + (plugin ? "plugin.json" : "a data file") + " in format 1",
                        source.reportTo());
            }
        }

        if (plugin) {
            JsonValue name = top.get("class");
            if (name == null) {
                refuseFile(top.line, top.column, "it has no \"class\" naming the plugin", source.reportTo());
                return;
            }
            // Only that it reads as a class name is checked here.
            if (name.string() == null || !CLASS_NAME.matcher(name.string()).matches()) {
                refuseFile(name.line, name.column,
                        "\"class\" must be a class name, such as com.example.ExamplePlugin",
                        source.reportTo());
                return;
            }
            // A plugin file carries no entries, so reading stops here.
            read.pluginClass = name.string();
            return;
        }

        JsonValue entries = top.get("entries");
        if (entries == null) {
            refuseFile(top.line, top.column, "it has no \"entries\"", source.reportTo());
            return;
        }
        if (entries.kind != JsonValue.Kind.ARRAY) {
            refuseFile(entries.line, entries.column,
                    "\"entries\" must be a list, found " + entries.described(), source.reportTo());
            return;
        }
        // Over the limit, the whole file is refused rather than cut off at 4096.
        if (entries.items().size() > 4096) {
            refuseFile(entries.line, entries.column, "it has " + entries.items().size()
                    + " entries, over the 4096 a file may have", source.reportTo());
            return;
        }

        // Counts every item from 1, the refused and the skipped as well, so an entry's number is
        // its place in the list.
        int index = 0;
        for (JsonValue entry : entries.items()) {
            index++;
            try {
                DataEntry made = entry(entry, index);
                // Null is an entry quietly left out, which is neither kept nor counted as refused.
                if (made != null) {
                    read.entries.add(made);
                }
            } catch (EntryRefused refused) {
                read.entriesRefused++;
                // The problem is placed at the value that broke the entry, not at the entry's
                // start.
                problem(Problem.Outcome.ENTRY_REFUSED, index, refused.at.line, refused.at.column,
                        refused.getMessage(), source.reportTo());
            }
        }
    }

    /**
     * One entry as a whole, or null when nothing in it is for this edition. Every key is
     * read first, so a value that does not hold up refuses the whole entry. A name the
     * table does not carry is set aside as a line with its place; a required key the entry
     * does not give refuses it.
     */
    private DataEntry entry(JsonValue entry, int index) throws EntryRefused {
        DataKind kind = place.kind;
        String table = kind.table();
        if (entry.kind != JsonValue.Kind.OBJECT) {
            throw new EntryRefused(entry, "an entry must be an object, found " + entry.described());
        }
        Map<String, DataKeys.Key> keys = DataKeys.of(table);
        // Only the wearers table selects entities; every other table selects blocks.
        String selectorKey = kind == DataKind.WEARERS ? "entities" : "blocks";

        Map<String, Object> values = new LinkedHashMap<>();
        List<Selector> selectors = null;
        int meta = -1;
        Map<String, String> state = Collections.emptyMap();
        boolean hasMeta = false;
        boolean hasState = false;
        int unknown = 0;
        // Every member is read before anything is checked as a whole. A bad value anywhere refuses
        // the entry, though lines already said for unknown keys in it stand.
        for (Map.Entry<String, JsonValue> member : entry.members().entrySet()) {
            String name = member.getKey();
            DataKeys.Key key = keys.get(name);
            if (key == null) {
                unknown++;
                int[] at = entry.placeOf(name);
                problem(Problem.Outcome.IGNORED, index, at[0], at[1], "the key \"" + name
                        + "\" is not a key of " + table + " entries in format 1", source.reportTo());
                continue;
            }
            // Selectors, meta and state are held apart from values; everything else is kept in
            // values by its name.
            Object value = value(key, member.getValue());
            if (name.equals(selectorKey)) {
                @SuppressWarnings("unchecked")
                List<Selector> listed = (List<Selector>) value;
                selectors = listed;
            } else if (kind == DataKind.SHAPES && name.equals("meta")) {
                hasMeta = true;
                meta = (Integer) value;
            } else if (kind == DataKind.SHAPES && name.equals("state")) {
                hasState = true;
                @SuppressWarnings("unchecked")
                Map<String, String> props = (Map<String, String>) value;
                state = props;
            } else {
                values.put(name, value);
            }
        }
        // Checked against the members, not values, because selectors, meta and state never enter
        // values.
        for (DataKeys.Key key : keys.values()) {
            if (key.required && !entry.members().containsKey(key.name)) {
                throw new EntryRefused(entry, "it has no \"" + key.name + "\"");
            }
        }

        // none may not be named beside a family.
        if (kind == DataKind.FAMILIES) {
            Object through = values.get("wearsThroughTo");
            // ["none"] alone is accepted, but ["none", "x"] is refused.
            if (through instanceof List && ((List<?>) through).size() > 1
                    && ((List<?>) through).contains("none")) {
                throw new EntryRefused(entry.members().get("wearsThroughTo"),
                        "\"wearsThroughTo\" names none beside a family; none stands alone");
            }
        }

        // A boxed shape needs boxes, and another shape may not give them; the pairing is
        // checked here, where the shape and the boxes are read whole.
        if (kind == DataKind.SHAPES) {
            Object shape = values.get("shape");
            if ("boxes".equals(shape) && !values.containsKey("boxes")) {
                throw new EntryRefused(entry, "shape \"boxes\" needs \"boxes\", the boxes it is made of");
            }
            if (!"boxes".equals(shape) && values.containsKey("boxes")) {
                // Dropped before walkedHeight reads it, so an entry never keeps boxes its shape
                // does not use.
                values.remove("boxes"); // what the shape does not read is not held with it
                int[] at = entry.placeOf("boxes");
                problem(Problem.Outcome.IGNORED, index, at[0], at[1],
                        "\"boxes\" is read only with shape \"boxes\"", source.reportTo());
            }

            // maxSinkPixels must stay below the walked box's height; a larger one is held
            // just below it, with a line, rather than refused.
            Object cap = values.get("maxSinkPixels");
            // A height of 0 means the shape has no walked height, and the cap is then left as
            // given.
            int height = walkedHeight(shape, values.get("boxes"));
            if (cap instanceof Integer && height > 0 && (Integer) cap >= height) {
                // A slab is 8 pixels high, so a maxSinkPixels of 10 is held to 7.
                values.put("maxSinkPixels", height - 1);
                int[] at = entry.placeOf("maxSinkPixels");
                problem(Problem.Outcome.IGNORED, index, at[0], at[1], "\"maxSinkPixels\" " + cap
                        + " is not below the walked box's height of " + height + " pixels; held to "
                        + (height - 1), source.reportTo());
            }
        } else if (values.isEmpty()) {
            // Any entry but a shape that gives no values says nothing. When it had unknown
            // keys, those have their lines already.
            if (unknown > 0) {
                // An entry whose only keys were unknown has already had its lines, so it is left
                // out instead of being refused again.
                return null;
            }
            throw new EntryRefused(entry, "it says nothing about its " + selectorKey);
        }

        if (kind == DataKind.SHAPES) {
            // An entry only for a form this edition lacks is skipped quietly, not refused.
            if ((hasState && !hasMeta && !forms.states)
                    || (hasMeta && !hasState && !forms.meta)) {
                // Every selector of the skipped entry counts as unreadable.
                read.unreadable += selectors.size();
                problems.sink().debug("TRMTR data: entry " + index + " of " + path + " is for "
                        + (hasState ? "block states" : "metadata")
                        + ", which this edition does not have; skipped");
                return null;
            }
            // Of an entry that gives both, only the half this edition reads is kept.
            if (!forms.meta) {
                meta = -1;
            }
            if (!forms.states) {
                state = Collections.emptyMap();
            }
        }

        // Each selector is weighed on its own. Those this edition cannot read are dropped and
        // counted, and the rest are kept.
        List<Selector> readable = new ArrayList<>();
        for (Selector selector : selectors) {
            if (selector.readableIn(forms)) {
                readable.add(selector);
            } else {
                read.unreadable++;
                problems.sink().debug("TRMTR data: " + selector.text + " in " + path
                        + " is a form this edition does not read; skipped");
            }
        }
        // This is not refused: the entry simply does not apply to this edition.
        if (readable.isEmpty()) {
            return null; // nothing of it applies here
        }
        return new DataEntry(kind, source, path, place.namespace, index, entry.line, readable,
                values, meta, state);
    }

    /** A shape's walked height in pixels - 0 where the shape has no such height. */
    private static int walkedHeight(Object shape, Object boxes) {
        if ("full".equals(shape)) {
            return 16;
        }
        if ("slab".equals(shape)) {
            return 8;
        }
        if ("boxes".equals(shape) && boxes instanceof List) {
            // A box is [x0, y0, z0, x1, y1, z1], so index 4 is its top and 4 - 1 its height. box()
            // guarantees y1 > y0, so any box found gives a height of at least 1.
            int top = -1;
            int least = 0;
            for (Object one : (List<?>) boxes) {
                int[] box = (int[]) one;
                if (box[4] > top) {
                    top = box[4];
                    // Boxes [0,0,0,16,8,16] and [0,4,0,16,8,16] both reach 8, with heights 8 and
                    // 4, so the walked height is 4.
                    least = box[4] - box[1];
                } else if (box[4] == top) {
                    least = Math.min(least, box[4] - box[1]);
                }
            }
            // An empty list leaves least at 0, so no cap is applied.
            return least; // the shallowest of the boxes that reach the top
        }
        return 0;
    }

    /** One value, as its key's type means it, or a refusal saying what was wrong with it. */
    private Object value(DataKeys.Key key, JsonValue v) throws EntryRefused {
        switch (key.type) {
            case INTEGER: {
                if (!v.isWhole()) {
                    throw wrong(key, v, "a whole number");
                }
                // The range is checked on the int after the cast.
                int n = (int) v.number();
                inRange(key, v, n);
                return n;
            }
            case NUMBER: {
                if (v.kind != JsonValue.Kind.NUMBER) {
                    throw wrong(key, v, "a number");
                }
                double n = v.number();
                inRange(key, v, n);
                return n;
            }
            case BOOLEAN:
                if (v.kind != JsonValue.Kind.BOOLEAN) {
                    throw wrong(key, v, "true or false");
                }
                return v.bool();
            case STRING:
                if (v.string() == null) {
                    throw wrong(key, v, "a string");
                }
                oneOf(key, v, v.string());
                return v.string();
            case ANYTHING:
                // Any value is accepted here, but nothing of it is kept.
                return null;
            case OBJECT: {
                if (v.kind != JsonValue.Kind.OBJECT) {
                    throw wrong(key, v, "an object");
                }
                // Props are kept sorted by name, not in the file's order.
                Map<String, String> out = new TreeMap<>();
                for (Map.Entry<String, JsonValue> each : v.members().entrySet()) {
                    String text = each.getValue().string();
                    if (text == null) {
                        throw new EntryRefused(each.getValue(), "\"" + key.name + "\"'s "
                                + each.getKey() + " must be a string, found " + each.getValue().described());
                    }
                    out.put(each.getKey(), text);
                }
                return out;
            }
            case TEXTURE:
                return texture(key, v);
            default: {
                // The lists, each with its own rules.
                if (v.kind != JsonValue.Kind.ARRAY) {
                    throw wrong(key, v, "a list");
                }
                List<JsonValue> items = v.items();
                if (key.hasRange()) {
                    // For lists, min and max count items, and a max of -1 means no upper bound.
                    // For example: "holds 1 item; it takes 2 to 4".
                    int least = (int) key.min;
                    int most = (int) key.max;
                    if (items.size() < least || (most != -1 && items.size() > most)) {
                        throw new EntryRefused(v, "\"" + key.name + "\" holds " + items.size()
                                + (items.size() == 1 ? " item" : " items") + "; it takes "
                                + (most == -1 ? "at least " + least
                                        : (least == most ? String.valueOf(least) : least + " to " + most)));
                    }
                }
                switch (key.type) {
                    case BLOCKS:
                    case ENTITIES: {
                        boolean entity = key.type == DataKeys.Type.ENTITIES;
                        List<Selector> out = new ArrayList<>();
                        for (JsonValue item : items) {
                            Selector selector = item.string() == null ? null
                                    : (entity ? Selector.entity(item.string()) : Selector.block(item.string()));
                            if (selector == null) {
                                throw new EntryRefused(item, (item.string() == null ? item.described()
                                        : "\"" + item.string() + "\"") + " is not " + (entity
                                        ? "an entity selector (an entity id, or #ns:tag)"
                                        : "a block selector (ns:name, ns:name:3, ns:name[prop=value] or #ns:tag)"));
                            }
                            out.add(selector);
                        }
                        return out;
                    }
                    case STRINGS: {
                        List<String> out = new ArrayList<>();
                        Set<String> seen = new HashSet<>();
                        for (JsonValue item : items) {
                            if (item.string() == null) {
                                throw wrong(key, item, "a list of strings");
                            }
                            oneOf(key, item, item.string());
                            // The same word named twice refuses the entry.
                            if (!seen.add(item.string())) {
                                throw new EntryRefused(item, "\"" + key.name + "\" names "
                                        + item.string() + " twice");
                            }
                            out.add(item.string());
                        }
                        return Collections.unmodifiableList(out);
                    }
                    case TEXTURES: {
                        List<String> out = new ArrayList<>();
                        for (JsonValue item : items) {
                            out.add(texture(key, item));
                        }
                        return Collections.unmodifiableList(out);
                    }
                    case BOXES: {
                        List<int[]> out = new ArrayList<>();
                        for (JsonValue item : items) {
                            out.add(box(key, item));
                        }
                        return Collections.unmodifiableList(out);
                    }
                    default:
                        throw new EntryRefused(v, "\"" + key.name + "\" is a key this TRMTR cannot read");
                }
            }
        }
    }

    /** One box as it is written - whole pixels off the unit block, far corner past the near one. */
    private int[] box(DataKeys.Key key, JsonValue item) throws EntryRefused {
        String shape = "a box is [x0, y0, z0, x1, y1, z1], six whole pixels from 0 to 16";
        // Anything but a list of exactly six items is refused with the same message, which spells
        // out the form.
        if (item.kind != JsonValue.Kind.ARRAY || item.items().size() != 6) {
            throw new EntryRefused(item, shape);
        }
        int[] box = new int[6];
        for (int i = 0; i < 6; i++) {
            JsonValue n = item.items().get(i);
            if (!n.isWhole()) {
                throw new EntryRefused(n, shape);
            }
            box[i] = (int) n.number();
            if (box[i] < 0 || box[i] > 16) {
                throw new EntryRefused(n, shape);
            }
        }
        // Strictly greater on every axis, so no box is flat or empty.
        if (!(box[0] < box[3] && box[1] < box[4] && box[2] < box[5])) {
            throw new EntryRefused(item, "a box's far corner must be past its near one on every axis, "
                    + "so it has room");
        }
        return box;
    }

    /** One texture, written as name or namespace:name. */
    private String texture(DataKeys.Key key, JsonValue v) throws EntryRefused {
        String text = v.string();
        if (text == null) {
            throw wrong(key, v, "a texture name");
        }
        if (!TEXTURE.matcher(text).matches()) {
            throw new EntryRefused(v, "\"" + text + "\" is not a texture name, such as example:loam_top");
        }
        return text;
    }

    /** The refusal for a value that is not what its key asks for. */
    private EntryRefused wrong(DataKeys.Key key, JsonValue v, String wanted) {
        return new EntryRefused(v, "\"" + key.name + "\" must be " + wanted + ", found " + v.described());
    }

    /** A number outside its key's declared range refuses the entry. */
    private void inRange(DataKeys.Key key, JsonValue v, double n) throws EntryRefused {
        // Both bounds are inclusive: a value equal to min or max is accepted.
        if (!key.hasRange() || (!(n < key.min) && !(n > key.max))) {
            return;
        }
        throw new EntryRefused(v, "\"" + key.name + "\" is " + v.numberText() + ", outside "
                + shown(key, key.min) + " to " + shown(key, key.max));
    }

    /** Whole where the key reads whole numbers, one decimal where it does not. */
    private static String shown(DataKeys.Key key, double n) {
        // An integer key shows 0 to 16. Other keys show one decimal, so 2 reads "2.0", and
        // Locale.ROOT keeps the decimal point whatever the system locale.
        return key.type == DataKeys.Type.INTEGER ? String.valueOf((long) n)
                : String.format(Locale.ROOT, "%.1f", n);
    }

    /** A string not among the words its key names refuses the entry. */
    private void oneOf(DataKeys.Key key, JsonValue v, String text) throws EntryRefused {
        // A key that names no words accepts any string.
        if (key.values == null || key.values.contains(text)) {
            return;
        }
        StringBuilder known = new StringBuilder();
        // The words are listed in the key's own order, joined by ", ".
        for (String each : key.values) {
            if (known.length() > 0) {
                known.append(", ");
            }
            known.append(each);
        }
        throw new EntryRefused(v, "\"" + key.name + "\" is " + text
                + ", which is not one of " + known);
    }
}
