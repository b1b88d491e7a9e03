/*
 * Collects what data files say through a Builder, then freezes it into a table that is only read
 * afterwards. Each file passes through Builder.add, which turns every selector of every entry into
 * a Contribution stamped with a running sequence number; build() is called once at the end. The
 * constructor sorts each kind's contributions by RANK, indexes them by selector id and by tag,
 * merges them per target while reporting same-layer disagreements, and hashes the server-side
 * kinds into a fingerprint. Lookups such as family or wearer gather the matching contributions in
 * rank order and apply them one after another, so the last one applied supplies each value.
 */
package com.pelnolor.data;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Everything TRMTR learns from its data files, gathered once and then
 * read.
 *
 * Three rules decide who wins, in order:
 *
 * 1. The layer of the file's source.
 * 2. Within a layer, the block's own mod speaks last.
 * 3. Otherwise, the order the entries were read in.
 *
 * Two different sources on the same layer that disagree about a value
 * are reported as a conflict.
 */
public final class DataTable {

    /** One value and the entry that supplied it. */
    public static final class Fact {
        public final Object value;
        public final DataEntry from;

        Fact(Object value, DataEntry from) {
            this.value = value;
            this.from = from;
        }

        @Override
        public String toString() {
            // Renders through render so arrays, lists and maps print by content, followed by the
            // supplying entry's origin.
            return render(value) + " (" + from.origin() + ")";
        }
    }

    /** A set of facts, by key. */
    public static final class Facts {
        private final Map<String, Fact> facts;

        Facts(Map<String, Fact> facts) {
            // Callers pass a fresh LinkedHashMap, so key order is the order each key was first
            // applied; a later overwrite keeps the key's original position.
            this.facts = Collections.unmodifiableMap(facts);
        }

        public boolean isEmpty() {
            return facts.isEmpty();
        }
        public Fact get(String key) {
            // Null when no applied contribution set this key.
            return facts.get(key);
        }

        /** The value alone, or null when no file speaks for it. */
        public Object value(String key) {
            Fact fact = facts.get(key);
            return fact == null ? null : fact.value;
        }

        public Map<String, Fact> all() {
            return facts;
        }
        @Override
        public String toString() {
            return facts.toString();
        }
    }

    /** A plugin class named by a data file, and where it came from. */
    public static final class Plugin {
        public final String className;
        public final DataSource source;
        public final String path;
        public final String namespace;

        Plugin(String className, DataSource source, String path, String namespace) {
            this.className = className;
            this.source = source;
            this.path = path;
            this.namespace = namespace;
        }
    }

    /** One selector/entry pairing — a single thing an entry says. */
    static final class Contribution {
        final DataEntry entry;
        final Selector selector;
        /**
         * True only for a layer-1 source whose selector namespace equals the entry's namespace.
         */
        final boolean owner;
        /** The grouping key: the selector's canonical form, plus shape qualifiers. */
        final String target;
        /**
         * Drawn from the Builder's counter, so it is unique across the whole read and makes RANK a
         * total order.
         */
        final int seq;

        Contribution(DataEntry entry, Selector selector, boolean owner, int seq) {
            this.entry = entry;
            this.selector = selector;
            this.owner = owner;
            this.seq = seq;
            // Computed once here; mergeTargets and the fingerprint group contributions by this
            // string.
            this.target = targetOf(entry, selector);
        }
    }

    /**
     * The rule, as an order: by layer, then owner last, then read order.
     * Later contributions write over earlier ones.
     */
    static final Comparator<Contribution> RANK = new Comparator<Contribution>() {
        @Override
        public int compare(Contribution a, Contribution b) {
            // A lower layer sorts first and is applied first, so a higher layer's value overwrites
            // it.
            int by = Integer.compare(a.entry.source.layer(), b.entry.source.layer());
            if (by != 0) return by;
            by = Boolean.compare(a.owner, b.owner);
            if (by != 0) return by;
            return Integer.compare(a.seq, b.seq);
        }
    };

    /**
     * Per kind, every contribution sorted by RANK; there is no entry for PLUGIN.
     */
    private final Map<DataKind, List<Contribution>> ranked = new EnumMap<DataKind, List<Contribution>>(DataKind.class);
    /**
     * Non-tag contributions grouped by selector id; each list keeps rank order because it is
     * filled from the sorted list.
     */
    private final Map<DataKind, Map<String, List<Contribution>>> byId =
        new EnumMap<DataKind, Map<String, List<Contribution>>>(DataKind.class);
    /**
     * Tag selectors only, in rank order; candidates merges them with the named ones.
     */
    private final Map<DataKind, List<Contribution>> byTag = new EnumMap<DataKind, List<Contribution>>(DataKind.class);
    /**
     * Merged facts per target string, with targets in sorted key order.
     */
    private final Map<DataKind, Map<String, Facts>> targets =
        new EnumMap<DataKind, Map<String, Facts>>(DataKind.class);

    private final List<Plugin> plugins;
    private final List<DataProblems.Problem> problems;
    private final List<String> conflicts;
    private final long fingerprint;

    private final int filesRead;
    private final int filesRefused;
    private final int filesSkipped;
    private final int entriesRefused;
    private final int unreadable;
    private final int ignoredFolders;
    private final int mods;
    private final int packs;
    private final boolean config;

    private DataTable(Builder b) {
        // Shared by every kind's mergeTargets call, so conflict lines are ordered by kind and then
        // by rank.
        List<String> said = new ArrayList<String>();
        for (DataKind kind : DataKind.values()) {
            // PLUGIN gets no entry in ranked, byId, byTag or targets, which is why the readers
            // below check for null.
            if (kind == DataKind.PLUGIN) continue;      // plugins are not read as data
            List<Contribution> list = new ArrayList<Contribution>();
            for (Contribution c : b.contributions) if (c.entry.kind == kind) list.add(c);
            // Sorting happens before indexing, so every derived list inherits rank order.
            Collections.sort(list, RANK);
            ranked.put(kind, Collections.unmodifiableList(list));

            Map<String, List<Contribution>> ids = new HashMap<String, List<Contribution>>();
            List<Contribution> tags = new ArrayList<Contribution>();
            for (Contribution c : list) {
                if (c.selector.tag) { tags.add(c); continue; }
                List<Contribution> same = ids.get(c.selector.id);
                if (same == null) { same = new ArrayList<Contribution>(); ids.put(c.selector.id, same); }
                same.add(c);
            }
            byId.put(kind, ids);
            byTag.put(kind, tags);
            // Warns through the Builder's DataProblems and appends the same lines to said.
            targets.put(kind, mergeTargets(list, b.problems, said));
        }
        plugins = Collections.unmodifiableList(b.plugins);
        problems = Collections.unmodifiableList(b.allProblems);
        conflicts = Collections.unmodifiableList(said);

        filesRead = b.filesRead;
        filesRefused = b.filesRefused;
        filesSkipped = b.filesSkipped;
        entriesRefused = b.entriesRefused;
        unreadable = b.unreadable;
        ignoredFolders = b.ignoredFolders;
        // Sets, so a mod or pack that supplied several files is counted once.
        mods = b.mods.size();
        packs = b.packs.size();
        config = b.config;

        // Runs last because it reads the finished ranked map.
        this.fingerprint = fingerprintOf(ranked);
    }

    /** Mutable collector for one read. */
    static final class Builder {
        final List<Contribution> contributions = new ArrayList<Contribution>();
        final List<Plugin> plugins = new ArrayList<Plugin>();
        final List<DataProblems.Problem> allProblems = new ArrayList<DataProblems.Problem>();
        final Set<String> mods = new LinkedHashSet<String>();
        final Set<String> packs = new LinkedHashSet<String>();
        boolean config;
        /**
         * Increments once per contribution across all add calls, so read order spans files as well
         * as entries.
         */
        int seq;
        int filesRead, filesRefused, filesSkipped, entriesRefused, unreadable, ignoredFolders;

        /**
         * Used at build time for the conflict warnings.
         */
        final DataProblems problems;

        Builder(DataProblems problems) { this.problems = problems; }

        /** A file refused before it could be read. */
        void refusedOutright(DataProblems.Problem problem) {
            // Counts as refused without touching any entry counters.
            allProblems.add(problem);
            filesRefused++;
        }

        void ignoredFolders(int count) { ignoredFolders += count; }

        void add(DataSource source, String path, DataFile.Place place, DataFile.Read read) {
            // Problems and entry counts are taken before the early returns, so refused and skipped
            // files still report them.
            allProblems.addAll(read.problems);
            entriesRefused += read.entriesRefused;
            unreadable += read.unreadable;
            // Refusal is checked first: a read that is both refused and skipped counts only as
            // refused.
            if (read.refused) { filesRefused++; return; }
            if (read.skipped) { filesSkipped++; return; }
            filesRead++;
            switch (source.type) {
                case MOD_JAR:
                case PLUGIN:
                    // Keyed by mod id when present, otherwise by source name.
                    mods.add(source.modId == null ? source.name : source.modId);
                    break;
                case RESOURCE_PACK:
                case DATA_PACK:
                    packs.add(source.name);
                    break;
                default:
                    // Any other source type marks the config folder as a source in the summary.
                    config = true;
                    break;
            }
            if (read.pluginClass != null) {
                plugins.add(new Plugin(read.pluginClass, source, path, place.namespace));
            }
            // One contribution per selector: an entry with three selectors yields three
            // contributions with consecutive seq values.
            for (DataEntry entry : read.entries) {
                for (Selector selector : entry.selectors) {
                    boolean owner = source.layer() == 1
                        && selector.namespace.equals(entry.namespace);
                    contributions.add(new Contribution(entry, selector, owner, seq++));
                }
            }
        }

        DataTable build() { return new DataTable(this); }
    }

    /** A table with nothing in it. */
    public static DataTable empty() {
        // With no contributions every kind except PLUGIN gets empty lists and the fingerprint is
        // 0.
        return new Builder(new DataProblems(DataProblems.QUIET)).build();
    }

    // --- reads ----------------------------------------------------------

    public Facts family(String blockId, int meta, Map<String, String> state, Collection<String> tags) {
        return merge(DataKind.FAMILIES, blockId, meta, state, tags);
    }

    public Facts look(String blockId, int meta, Map<String, String> state, Collection<String> tags) {
        return merge(DataKind.LOOKS, blockId, meta, state, tags);
    }

    public Facts shape(String blockId, int meta, Map<String, String> state, Collection<String> tags) {
        return merge(DataKind.SHAPES, blockId, meta, state, tags);
    }

    /** Wearer facts asked by entity id and tags. */
    public Facts wearer(String entityId, Collection<String> tags) {
        // Unlike merge, no meta or state qualifiers are checked; only matchesEntity decides.
        Map<String, Fact> out = new LinkedHashMap<String, Fact>();
        for (Contribution c : candidates(DataKind.WEARERS, entityId)) {
            if (c.selector.matchesEntity(entityId, tags)) apply(out, c);
        }
        return new Facts(out);
    }

    /**
     * Every candidate matching this block, ranked, each applied on top
     * of the last — so a later value writes over an earlier one.
     */
    private Facts merge(DataKind kind, String blockId, int meta, Map<String, String> state, Collection<String> tags) {
        Map<String, Fact> out = new LinkedHashMap<String, Fact>();
        for (Contribution c : candidates(kind, blockId)) {
            if (!c.selector.matches(blockId, meta, state, tags)) continue;
            // shape entries also need their meta and state qualifiers to match
            if (kind == DataKind.SHAPES && !qualifiersTake(c.entry, meta, state)) continue;
            // Applied in rank order, so a later match replaces the value of every key it also
            // sets.
            apply(out, c);
        }
        return new Facts(out);
    }

    private static boolean qualifiersTake(DataEntry entry, int meta, Map<String, String> state) {
        // A meta of -1 in the entry accepts any meta.
        if (entry.meta != -1 && entry.meta != meta) return false;
        for (Map.Entry<String, String> wanted : entry.state.entrySet()) {
            // Every required state pair must be present and equal; a null state fails only when
            // the entry requires state.
            if (state == null || !wanted.getValue().equals(state.get(wanted.getKey()))) return false;
        }
        return true;
    }

    /** The kind's candidates for one id: tag and named contributions together, by the rule. */
    private List<Contribution> candidates(DataKind kind, String id) {
        List<Contribution> named = byId.get(kind).get(id);
        List<Contribution> tags = byTag.get(kind);
        // With no tag contributions the stored id list is returned as is, already in rank order.
        if (tags.isEmpty()) return named == null ? Collections.<Contribution>emptyList() : named;
        List<Contribution> out = new ArrayList<Contribution>(tags);
        if (named != null) out.addAll(named);
        // Both lists are ranked on their own but interleave, so they are re-sorted together: a
        // named layer-1 contribution (seq 7) goes before a layer-2 tag (seq 4), and the tag wins.
        Collections.sort(out, RANK);
        return out;
    }

    private static void apply(Map<String, Fact> into, Contribution c) {
        for (Map.Entry<String, Object> value : c.entry.values.entrySet()) {
            into.put(value.getKey(), new Fact(value.getValue(), c.entry));
        }
    }

    /** The merged facts a kind produced, by target. */
    public Map<String, Facts> targets(DataKind kind) {
        Map<String, Facts> found = targets.get(kind);
        // PLUGIN has no map here, so it yields an empty one.
        return found == null ? Collections.<String, Facts>emptyMap() : found;
    }

    /** The named ids a kind's files reach for. */
    public Set<String> namedIds(DataKind kind) {
        Map<String, List<Contribution>> ids = byId.get(kind);
        // Includes only non-tag selector ids.
        return ids == null ? Collections.<String>emptySet() : Collections.unmodifiableSet(ids.keySet());
    }

    /** The tag ids a kind's files reach for. */
    public Set<String> namedTags(DataKind kind) {
        Set<String> out = new LinkedHashSet<String>();
        List<Contribution> tags = byTag.get(kind);
        // The set removes tags named by several contributions and keeps the order in which each
        // first appears in rank.
        if (tags != null) for (Contribution c : tags) out.add(c.selector.id);
        return out;
    }

    private static Map<String, Facts> mergeTargets(List<Contribution> ranked, DataProblems problems, List<String> said) {
        // A TreeMap, so targets come out sorted by their string form.
        Map<String, Map<String, Fact>> building = new TreeMap<String, Map<String, Fact>>();
        for (Contribution c : ranked) {
            Map<String, Fact> facts = building.get(c.target);
            if (facts == null) { facts = new LinkedHashMap<String, Fact>(); building.put(c.target, facts); }
            for (Map.Entry<String, Object> value : c.entry.values.entrySet()) {
                Fact before = facts.get(value.getKey());
                Fact now = new Fact(value.getValue(), c.entry);
                // Compared only against the value currently held, never every earlier one. Two
                // packs on the same layer setting a key to 2 and 3 produce a warning; an override
                // from a higher layer never does. Values are compared by rendering, so equal int
                // arrays do not conflict.
                if (before != null
                        && before.from.source.layer() == c.entry.source.layer()
                        && !before.from.source.id().equals(c.entry.source.id())
                        && !render(before.value).equals(render(now.value))) {
                    String line = "TRMTR data: " + c.target + ": " + value.getKey() + " "
                        + render(before.value) + " from " + before.from.source.who()
                        + ", " + render(now.value) + " from " + c.entry.source.who()
                        + "; using " + render(now.value) + " (" + c.entry.source.who()
                        + (c.owner ? ", whose block it is" : "") + ")";
                    // Every conflict is recorded here; warnOnce receives a key prefixed with
                    // "conflict|".
                    said.add(line);
                    problems.warnOnce("conflict|" + line, line);
                }
                // The later-ranked value is stored whether or not it conflicted.
                facts.put(value.getKey(), now);
            }
        }
        Map<String, Facts> out = new LinkedHashMap<String, Facts>();
        for (Map.Entry<String, Map<String, Fact>> each : building.entrySet()) {
            out.put(each.getKey(), new Facts(each.getValue()));
        }
        return Collections.unmodifiableMap(out);
    }

    /** The key contributions are grouped under: the selector, plus meta and state for shapes. */
    static String targetOf(DataEntry entry, Selector selector) {
        StringBuilder out = new StringBuilder(selector.canonical());
        if (entry.kind == DataKind.SHAPES) {
            // For shapes the qualifiers keep apart entries that share a selector: meta 3 with
            // {facing=north} gives the canonical form followed by " meta 3 state {facing=north}".
            if (entry.meta != -1) out.append(" meta ").append(entry.meta);
            if (!entry.state.isEmpty()) out.append(" state ").append(render(entry.state));
        }
        return out.toString();
    }

    /** A stable rendering of a value; maps are rendered in key order. */
    static String render(Object value) {
        if (value == null) return "null";
        if (value instanceof Selector) return ((Selector) value).canonical();
        // Arrays are rendered element by element because String.valueOf on an int[] does not show
        // its contents.
        if (value instanceof int[]) {
            StringBuilder out = new StringBuilder("[");
            int[] box = (int[]) value;
            for (int i = 0; i < box.length; i++) { if (i > 0) out.append(", "); out.append(box[i]); }
            return out.append(']').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            boolean first = true;
            for (Object each : (List<?>) value) { if (!first) out.append(", "); out.append(render(each)); first = false; }
            return out.append(']').toString();
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            boolean first = true;
            // Copied into a TreeMap, so keys must be mutually comparable; {b=1, a=[2, 3]} renders
            // as "{a=[2, 3], b=1}".
            for (Map.Entry<?, ?> each : new TreeMap<Object, Object>((Map<?, ?>) value).entrySet()) {
                if (!first) out.append(", ");
                out.append(each.getKey()).append('=').append(render(each.getValue()));
                first = false;
            }
            return out.append('}').toString();
        }
        return String.valueOf(value);
    }

    /**
     * A hash of the contributions of the server-side kinds, PLUGIN excluded;
     * 0 when there are none.
     */
    public long fingerprint() { return fingerprint; }

    /**
     * The hash covers targets and values but no source, so the same settled data from different
     * files gives the same fingerprint.
     */
    private static long fingerprintOf(Map<DataKind, List<Contribution>> ranked) {
        StringBuilder text = new StringBuilder();
        boolean any = false;
        for (DataKind kind : DataKind.values()) {
            // Only kinds flagged as server, and never PLUGIN.
            if (!kind.server || kind == DataKind.PLUGIN) continue;
            List<Contribution> list = ranked.get(kind);
            if (list == null) continue;
            // A kind with no contributions still adds its folder and a count of 0, but only
            // changes the hash when some other kind has contributions.
            token(text, kind.folder);
            token(text, String.valueOf(list.size()));
            for (Contribution c : list) {
                any = true;
                token(text, c.target);
                token(text, String.valueOf(c.entry.values.size()));
                for (Map.Entry<String, Object> value : c.entry.values.entrySet()) {
                    token(text, value.getKey());
                    token(text, render(value.getValue()));
                }
            }
        }
        // With no contributions in any hashed kind the result is 0.
        if (!any) return 0;
        long hash = 0xcbf29ce484222325L;                 // 64-bit FNV-1a
        for (byte b : text.toString().getBytes(Charset.forName("UTF-8"))) {
            // Masking keeps the byte unsigned, as FNV-1a requires.
            hash ^= b & 0xff;
            hash *= 0x100000001b3L;
        }
        // A genuine 0 hash is remapped to 1 so it cannot look like an empty table.
        return hash == 0 ? 1 : hash;                     // 0 is reserved to mean "nothing settled"
    }

    private static void token(StringBuilder into, String text) {
        // Length prefixes keep token boundaries distinct: "ab","c" gives "2:ab;1:c;" and "a","bc"
        // gives "1:a;2:bc;".
        into.append(text.length()).append(':').append(text).append(';');
    }

    public List<Plugin> plugins() { return plugins; }
    public List<DataProblems.Problem> problems() { return problems; }
    /**
     * Every disagreement resolved while merging, as finished warning lines in
     * the order they were found. The same lines are also warned through
     * DataProblems.
     */
    public List<String> conflicts() { return conflicts; }

    public int filesRead() { return filesRead; }
    public int filesRefused() { return filesRefused; }
    public int filesSkipped() { return filesSkipped; }
    public int entriesRefused() { return entriesRefused; }
    public int ignoredFolders() { return ignoredFolders; }
    public int unreadable() { return unreadable; }

    /** How many distinct selectors the family and look files name. */
    public int blocks() {
        // Canonical selector strings from both kinds, so a selector named by a family file and a
        // look file counts once; tag selectors count too.
        Set<String> names = new LinkedHashSet<String>();
        for (DataKind kind : new DataKind[] { DataKind.FAMILIES, DataKind.LOOKS }) {
            for (Contribution c : ranked.get(kind)) names.add(c.selector.canonical());
        }
        return names.size();
    }

    /** The end-of-load summary line. */
    public String summary(int notInstalled) {
        StringBuilder out = new StringBuilder("TRMTR data: ");
        out.append(count(filesRead, "file", "files"));
        List<String> from = new ArrayList<String>();
        if (mods > 0) from.add(count(mods, "mod", "mods"));
        if (packs > 0) from.add(count(packs, "pack", "packs"));
        if (config) from.add("the config folder");
        if (!from.isEmpty()) {
            out.append(" from ");
            for (int i = 0; i < from.size(); i++) {
                // Joins with commas and " and " before the last item: "2 mods, 1 pack and the
                // config folder", or "X and Y" for two.
                if (i > 0) out.append(i == from.size() - 1 ? " and " : ", ");
                out.append(from.get(i));
            }
        }
        out.append("; ")
            .append(count(blocks(), "block", "blocks")).append(", ")
            .append(count(targets(DataKind.SHAPES).size(), "shape", "shapes")).append(", ")
            .append(count(targets(DataKind.WEARERS).size(), "wearer", "wearers")).append(", ")
            .append(count(plugins.size(), "plugin", "plugins"));
        // Refused files and names not installed are always shown, even at zero; the later counts
        // appear only when positive.
        out.append("; ")
            .append(count(filesRefused, "file refused", "files refused")).append(", ")
            .append(count(notInstalled, "name not installed", "names not installed"));
        if (filesSkipped > 0) {
            out.append(", ").append(count(filesSkipped, "file needing a newer TRMTR", "files needing a newer TRMTR"));
        }
        if (entriesRefused > 0) {
            out.append(", ").append(count(entriesRefused, "entry refused", "entries refused"));
        }
        if (unreadable > 0) {
            out.append(", ").append(count(unreadable, "name for other editions", "names for other editions"));
        }
        return out.toString();
    }

    private static String count(int n, String one, String many) {
        // Only exactly 1 takes the singular, so zero reads "0 files".
        return n + " " + (n == 1 ? one : many);
    }
}
