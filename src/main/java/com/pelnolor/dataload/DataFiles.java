package com.pelnolor.dataload;

import com.pelnolor.data.DataFile;
import com.pelnolor.data.DataProblems;
import com.pelnolor.data.DataSet;
import com.pelnolor.data.DataSource;
import com.pelnolor.data.DataTable;
import com.pelnolor.data.Selector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Finds the TRMTR data files in mod jars, resource packs, data packs, plugins and the config folder,
 * and reads them into one {@link DataTable}.
 *
 * <p>Packs that belong to mods are recognised by the test installed with {@link #useModPacks(Predicate)}
 * and skipped by the pack reader, as their files are read from the mod itself.</p>
 */
public final class DataFiles {

    /** The selector forms accepted in data files. */
    public static final Selector.Forms FORMS = new Selector.Forms(false, true, true, true);

    /** Most bytes read from one file before it is refused rather than read. */
    static final long READ_WHOLE_UP_TO = com.pelnolor.data.JsonReader.MAX_BYTES;

    /** Deepest folder below {@code trmtr} that is read at all. */
    static final int MOST_DEPTH = 8;

    private DataFiles() {}

    /** A data file supplied by a plugin in code, as UTF-8 text. */
    public static Found fromPlugin(String modId, String path, String text) {
        // A null text becomes an empty file.
        return new Found(DataSource.plugin(modId), path, (text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
    }

    /**
     * The data files under {@code assets/<namespace>/trmtr} in one mod's roots, or in its contents when
     * it has them. A path found in more than one root is taken from the first.
     */
    public static List<Found> fromModFile(ModFile mod, DataProblems problems) {
        List<Found> out = new ArrayList<Found>();
        if (mod == null) return out;
        // When contents are present, roots are never looked at.
        if (mod.contents != null) return fromContents(mod, problems);
        Set<String> seen = new LinkedHashSet<String>();
        for (Path root : mod.roots) {
            try {
                if (root == null) continue;
                Path assets = root.resolve("assets");
                if (!Files.isDirectory(assets)) continue;
                // Every namespace folder is looked in, in name order.
                List<Path> namespaces = sorted(assets, mod, problems);
                for (Path namespace : namespaces) {
                    Path trmtr = namespace.resolve("trmtr");
                    if (!Files.isDirectory(trmtr)) continue;
                    String ns = nameOf(namespace);
                    DataSource source = modSource(mod, ns);
                    List<Found> here = new ArrayList<Found>();
                    walk(trmtr, "assets/" + ns + "/trmtr", 0, source, problems, here);
                    for (Found found : here) {
                        // Paths include the namespace, so only the same file in a later root is
                        // dropped.
                        if (seen.add(found.path)) out.add(found);
                    }
                }
            } catch (RuntimeException e) {
                // modIds always has at least one entry, as the constructor guarantees, so get(0)
                // cannot fail.
                cannot(problems, DataSource.modJar(mod.name, mod.modIds.get(0)), "look in", e);
            }
        }
        return out;
    }

    /** The same, read from {@code contents} itself rather than from a file's place on disk. */
    private static List<Found> fromContents(ModFile mod, DataProblems problems) {
        // Kept in path order; a path visited twice keeps the copy read last.
        Map<String, Found> found = new TreeMap<String, Found>();
        try {
            mod.contents.visit("assets", new Visitor() {
                @Override public void file(String path, Opener open) {
                    String[] parts = path.split("/");
                    // Only assets/<namespace>/trmtr/..., no deeper than a folder walk would go.
                    if (parts.length < 4 || parts.length - 4 > MOST_DEPTH) return;
                    // The indexes assume visited paths begin with "assets/".
                    if (!"trmtr".equals(parts[2])) return;
                    if (DataFile.place(path) == null) return;
                    DataSource source = modSource(mod, parts[1]);
                    InputStream in = null;
                    try {
                        in = open.open();
                        byte[] bytes = bounded(in, -1L, source, path, problems);
                        // A path seen again replaces the earlier copy. This differs from reading
                        // from roots, where the first root wins.
                        if (bytes != null) found.put(path, new Found(source, path, bytes));
                    } catch (IOException e) {
                        cannot(problems, source, "read " + path + " in", e);
                    } finally { close(in); }
                }
            });
        } catch (RuntimeException e) {
            cannot(problems, DataSource.modJar(mod.name, mod.modIds.get(0)), "look in", e);
        }
        return new ArrayList<Found>(found.values());
    }

    // ---- packs ---------------------------------------------------------------------------------------

    /**
     * Tells the packs that belong to mods, which the resource pack reader skips. False on every pack
     * until one is installed.
     *
     * <p>Volatile, as it may be installed on one thread and read on another.</p>
     */
    private static volatile Predicate<Object> modPacks = new Predicate<Object>() {
        // By default no pack counts as a mod's, so every resource pack is read.
        @Override public boolean test(Object pack) { return false; }
    };

    /** Installs the test for mod packs; {@code null} leaves the current one in place. */
    public static void useModPacks(Predicate<Object> isModPack) {
        // A null test is ignored, so once a test is installed it can only be replaced, never
        // removed.
        if (isModPack != null) modPacks = isModPack;
    }

    /**
     * The data files in the client resource packs, skipping the packs that belong to mods; with
     * {@code dataPacks}, those in the data packs instead.
     */
    public static List<Found> fromPacks(ResourceManager manager, boolean dataPacks, DataProblems problems) {
        if (dataPacks) return fromDataPacks(manager, problems);
        List<Found> out = new ArrayList<Found>();
        if (manager == null) return out;
        PackType type = PackType.CLIENT_RESOURCES;
        String top = "assets/";
        // When the packs cannot be listed, none of them is read.
        List<PackResources> packs = new ArrayList<PackResources>();
        try {
            manager.listPacks().forEach(new Consumer<PackResources>() {
                @Override public void accept(PackResources pack) { packs.add(pack); }
            });
        } catch (RuntimeException e) {
            // The key is fixed, so repeated listing failures warn only once.
            problems.warnOnce("packs|list|" + top, "TRMTR data: could not list the resource packs to look for data files (" + e.getClass().getSimpleName() + "); none of theirs was read");
            return out;
        } catch (LinkageError e) {
            problems.warnOnce("packs|list|" + top, "TRMTR data: could not list the resource packs to look for data files (" + e.getClass().getSimpleName() + "); none of theirs was read");
            return out;
        }
        int order = 0;
        for (PackResources pack : packs) {
            // The counter moves before any skip, so each pack's number is its place in the
            // listing, starting at 1, mod packs included.
            order++;
            // A mod's own pack is skipped; its files are read from the mod.
            if (pack == null || modPacks.test(pack)) continue;
            String name;
            // When the id cannot be read, the class name stands in, so the pack can still be named
            // in warnings.
            try { name = pack.packId(); } catch (RuntimeException e) { name = pack.getClass().getSimpleName(); }
            catch (LinkageError e) { name = pack.getClass().getSimpleName(); }
            DataSource source = DataSource.resourcePack(name, order);
            try {
                // Namespaces are sorted, and paths are gathered into a sorted map before any
                // reading. Files are therefore opened outside the listing callback, in path order.
                Set<String> namespaces = new TreeSet<String>(pack.getNamespaces(type));
                for (String namespace : namespaces) {
                    TreeMap<String, IoSupplier<InputStream>> byPath = new TreeMap<String, IoSupplier<InputStream>>();
                    pack.listResources(type, namespace, "trmtr", new PackResources.ResourceOutput() {
                        @Override public void accept(Identifier id, IoSupplier<InputStream> opener) {
                            // Only .json files that have a place as data files.
                            String path = top + id.getNamespace() + "/" + id.getPath();
                            if (!path.endsWith(".json") || DataFile.place(path) == null) return;
                            byPath.put(path, opener);
                        }
                    });
                    for (Map.Entry<String, IoSupplier<InputStream>> each : byPath.entrySet()) {
                        InputStream in = null;
                        try {
                            in = each.getValue().get();
                            byte[] bytes = bounded(in, -1L, source, each.getKey(), problems);
                            if (bytes != null) out.add(new Found(source, each.getKey(), bytes));
                        } catch (IOException e) {
                            cannot(problems, source, "read " + each.getKey() + " in", e);
                        } finally { close(in); }
                    }
                }
            } catch (RuntimeException e) {
                // The cast selects the overload that leaves the exception message out of the
                // warning.
                cannot(problems, source, "look in", (Throwable) e);
            } catch (LinkageError e) {
                cannot(problems, source, "look in", e);
            }
        }
        return out;
    }

    /**
     * The data files in the data packs, each credited to its pack with the pack's place in the order
     * the packs appear across the resource stacks.
     */
    static List<Found> fromDataPacks(ResourceManager manager, DataProblems problems) {
        List<Found> out = new ArrayList<Found>();
        if (manager == null) return out;
        TreeMap<String, List<Resource>> paths = new TreeMap<String, List<Resource>>();
        try {
            for (Map.Entry<Identifier, List<Resource>> one : manager.listResourceStacks("trmtr",
                    new Predicate<Identifier>() {
                        @Override public boolean test(Identifier file) { return file.getPath().endsWith(".json"); }
                    }).entrySet()) {
                // Data-pack paths start with "data/" and resource-pack paths with "assets/", which
                // lets place tell the two apart.
                String path = "data/" + one.getKey().getNamespace() + "/" + one.getKey().getPath();
                if (DataFile.place(path) == null) continue;
                paths.put(path, one.getValue());
            }
        } catch (RuntimeException e) {
            problems.warnOnce("packs|list|data", "TRMTR data: could not list the data packs to look for data files (" + e.getClass().getSimpleName() + "); none of theirs was read");
            return out;
        } catch (LinkageError e) {
            problems.warnOnce("packs|list|data", "TRMTR data: could not list the data packs to look for data files (" + e.getClass().getSimpleName() + "); none of theirs was read");
            return out;
        }
        List<String> order = new ArrayList<String>();
        // The files are kept as read and handed on once the order of the packs is whole, as each one
        // is credited with its pack's place in that order.
        List<Object[]> read = new ArrayList<Object[]>();
        for (Map.Entry<String, List<Resource>> stack : paths.entrySet()) {
            String path = stack.getKey();
            List<Resource> copies = stack.getValue();
            // A pack not yet ordered goes right after the pack of the previous copy in this stack.
            int last = -1;
            for (Resource copy : copies) {
                String name;
                try { name = copy.sourcePackId(); }
                catch (RuntimeException e) { name = "unknown"; }
                catch (LinkageError e) { name = "unknown"; }
                int place = order.indexOf(name);
                // A pack not yet in the order is inserted just after the previous copy's pack,
                // which shifts every later place by one. Example: order [p, q] and a stack with
                // copies p, r, q gives p at 0, then r inserted at 1, so the order is [p, r, q].
                if (place < 0) { order.add(last + 1, name); place = last + 1; }
                last = place;
                InputStream in = null;
                // The same name is used for every copy whose pack id could not be read. All such
                // copies share one place in the order.
                DataSource loadedFrom = DataSource.dataPack(name, 0);
                try {
                    in = copy.open();
                    byte[] bytes = bounded(in, -1L, loadedFrom, path, problems);
                    if (bytes != null) read.add(new Object[]{name, path, bytes});
                } catch (IOException e) {
                    cannot(problems, loadedFrom, "read " + path + " in", e);
                } catch (RuntimeException e) {
                    // Each copy has its own catch, so one failing copy does not stop the rest of
                    // the stack.
                    cannot(problems, loadedFrom, "read " + path + " in", e);
                } finally { close(in); }
            }
        }
        // Crediting waits until every stack has been seen, since a later insertion can move a pack
        // that was already placed.
        for (Object[] each : read) {
            String name = (String) each[0];
            // Places count from 1 here. The 0 used while reading only labels warnings raised
            // before the order is whole.
            out.add(new Found(DataSource.dataPack(name, order.indexOf(name) + 1), (String) each[1], (byte[]) each[2]));
        }
        return out;
    }

    /** The data files of the config folder's {@code trmtr} folder, by the same rules. */
    public static List<Found> fromConfig(File configFolder, DataProblems problems) {
        List<Found> out = new ArrayList<Found>();
        DataSource source = DataSource.config("config/trmtr");
        try {
            File root = new File(configFolder, "trmtr");
            // When there is no trmtr folder, the result is an empty list and no warning is given.
            if (root.isDirectory()) walk(root.toPath(), "config/trmtr", 0, source, problems, out);
        } catch (RuntimeException e) {
            cannot(problems, source, "look in", e);
        }
        return out;
    }

    private static DataSource modSource(ModFile mod, String namespace) {
        // The mod id matching the namespace, ignoring case; otherwise the mod's first id.
        String modId = mod.modIds.get(0);
        // Locale.ROOT keeps the lower-casing independent of the default locale, where some
        // languages map letters such as "I" differently.
        for (String id : mod.modIds) if (id.toLowerCase(Locale.ROOT).equals(namespace.toLowerCase(Locale.ROOT))) { modId = id; break; }
        return DataSource.modJar(mod.name, modId);
    }

    /** The name of a path within an archive, which need not be a local file's. */
    private static String nameOf(Path path) {
        Path last = path.getFileName();
        String name = last == null ? path.toString() : last.toString();
        while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        return name;
    }

    /** The contents of {@code folder}, in name order. */
    private static List<Path> sorted(Path folder, ModFile mod, DataProblems problems) {
        List<Path> out = new ArrayList<Path>();
        try (DirectoryStream<Path> children = Files.newDirectoryStream(folder)) {
            for (Path child : children) out.add(child);
        } catch (IOException e) {
            if (mod != null) cannot(problems, DataSource.modJar(mod.name, mod.modIds.get(0)), "list", e);
            return out;
        } catch (RuntimeException e) {
            if (mod != null) cannot(problems, DataSource.modJar(mod.name, mod.modIds.get(0)), "list", e);
            return out;
        }
        // String order is case-sensitive: uppercase names sort before lowercase.
        out.sort(new Comparator<Path>() { @Override public int compare(Path a, Path b) { return nameOf(a).compareTo(nameOf(b)); } });
        return out;
    }

    private static void walk(Path folder, String path, int depth, DataSource source, DataProblems problems, List<Found> out) {
        // The folder at MOST_DEPTH itself is still listed; only folders deeper than that are not.
        if (depth > MOST_DEPTH) return;
        List<Path> children = new ArrayList<Path>();
        try (DirectoryStream<Path> listed = Files.newDirectoryStream(folder)) {
            for (Path child : listed) children.add(child);
        } catch (IOException e) {
            // The key includes the path, so each folder that cannot be listed warns on its own.
            problems.warnOnce(source.id() + "|list|" + path, "TRMTR data: could not list " + path + " " + source.where() + " - its data files were not read");
            return;
        } catch (RuntimeException e) {
            problems.warnOnce(source.id() + "|list|" + path, "TRMTR data: could not list " + path + " " + source.where() + " - its data files were not read");
            return;
        }
        children.sort(new Comparator<Path>() { @Override public int compare(Path a, Path b) { return nameOf(a).compareTo(nameOf(b)); } });
        for (Path child : children) {
            String at = path + "/" + nameOf(child);
            if (Files.isDirectory(child)) {
                walk(child, at, depth + 1, source, problems, out);
            } else if (DataFile.place(at) != null) {
                InputStream in = null;
                try {
                    long size;
                    // An unknown size is passed as -1, so the limit is enforced by counting bytes
                    // as they are read.
                    try { size = Files.size(child); } catch (IOException e) { size = -1L; }
                    in = Files.newInputStream(child);
                    byte[] bytes = bounded(in, size, source, at, problems);
                    if (bytes != null) out.add(new Found(source, at, bytes));
                } catch (IOException e) {
                    cannot(problems, source, "read " + at + " in", e);
                } finally { close(in); }
            }
        }
    }

    /**
     * The whole stream, or {@code null} when it is too big to be a data file.
     *
     * <p>A known size over the limit is refused before reading; otherwise the bytes read are counted
     * and the read stops on the first one over.</p>
     */
    private static byte[] bounded(InputStream in, long size, DataSource source, String path, DataProblems problems) throws IOException {
        // A missing stream is turned into a read failure, so callers report it like any other.
        if (in == null) throw new IOException("no stream");
        if (size > READ_WHOLE_UP_TO) { tooBig(problems, source, path, size); return null; }
        // The cast cannot overflow, as a known size above the limit was already refused. An
        // unknown size (-1) starts from 4096.
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? (int) size : 4096);
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = in.read(buffer)) > 0; ) {
            total += n;
            // The read stops on the chunk that takes the total past READ_WHOLE_UP_TO bytes. A stream of
            // exactly that many bytes is still accepted. Passing -1 makes the warning say "over"
            // rather than give a size.
            if (total > READ_WHOLE_UP_TO) { tooBig(problems, source, path, -1L); return null; }
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void tooBig(DataProblems problems, DataSource source, String path, long size) {
        problems.warnOnce(source.id() + "|size|" + path,
            "TRMTR data: refused " + path + " " + source.where() + " - the file is "
                + (size > 0 ? size + " bytes" : "over " + READ_WHOLE_UP_TO + " bytes")
                + ", over the " + (READ_WHOLE_UP_TO / (1024 * 1024)) + " MB a data file may be - " + source.reportTo());
    }

    private static void cannot(DataProblems problems, DataSource source, String what, Exception why) {
        problems.warnOnce(source.id() + "|cannot|" + what, "TRMTR data: could not " + what + " " + source.where()
            + " to look for data files (" + why.getClass().getSimpleName() + (why.getMessage() == null ? "" : ": " + why.getMessage()) + "); the rest was read");
    }

    private static void cannot(DataProblems problems, DataSource source, String what, Throwable why) {
        problems.warnOnce(source.id() + "|cannot|" + what, "TRMTR data: could not " + what + " " + source.where()
            + " to look for data files (" + why.getClass().getSimpleName() + "); the rest was read");
    }

    private static void close(InputStream in) {
        if (in == null) return;
        // A failed close is ignored, as the bytes have already been read or the failure reported.
        try { in.close(); } catch (IOException e) { /* closing is best effort */ }
    }

    // ---- handing the files on ---------------------------------------------------------------------

    /** The files read into a table, with an accounting of where they came from. */
    public static final class Result {

        /** Never null. */
        public final DataTable table;

        /** Label to the number of files from that source that were taken and not refused or skipped. */
        public final Map<String, Integer> sources;

        Result(DataTable table, Map<String, Integer> sources) {
            this.table = table;
            // Callers get a read-only view of the map.
            this.sources = Collections.unmodifiableMap(sources);
        }

        /**
         * One shared empty result, whose map cannot be changed.
         */
        static final Result NONE = new Result(DataTable.empty(), new LinkedHashMap<String, Integer>());
    }

    /**
     * The files read into one {@link DataTable}, with the number of files each source contributed;
     * {@link Result#NONE} when the merge fails.
     */
    public static Result read(List<Found> files, DataProblems problems) {
        try {
            return readAll(files, problems);
        } catch (RuntimeException e) {
            // Any failure in the merge throws away the whole read rather than keeping part of it.
            problems.sink().warn("TRMTR data: could not merge the data files (" + e.getClass().getName() + "); none is used until the next read - report this to TRMTR");
            return Result.NONE;
        }
    }

    private static Result readAll(List<Found> files, DataProblems problems) {
        DataSet set = new DataSet(FORMS, problems);
        // The labels sorted by the source's layer and order.
        TreeMap<String, String> order = new TreeMap<String, String>();
        // The files taken from each source, by label.
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        // The files taken, as source and path, so each is given back at most once.
        Set<String> taken = new LinkedHashSet<String>();
        for (Found found : files) {
            // A file the set turns down is neither counted nor recorded as taken.
            if (!set.add(found.source, found.path, found.bytes)) continue;
            String label = label(found.source);
            count(counts, label, 1);
            taken.add(found.source.id() + "|" + found.path);
            // The order is padded to eight digits so the text sort matches the number sort:
            // "00000002" sorts before "00000010", whereas "2" would sort after "10". Sources with
            // equal keys collapse into one label.
            order.put(found.source.layer() + "|" + String.format(Locale.ROOT, "%08d", found.source.order) + "|" + label, label);
        }
        DataTable table = set.read();
        // A taken file that was then refused or skipped as a whole is not counted.
        for (DataProblems.Problem problem : table.problems()) {
            boolean whole = problem.outcome == DataProblems.Problem.Outcome.FILE_REFUSED
                || problem.outcome == DataProblems.Problem.Outcome.SKIPPED;
            // A file is subtracted at most once, even with several whole-file problems, and only
            // if it was taken in the first place.
            if (!whole || !taken.remove(problem.source.id() + "|" + problem.path)) continue;
            count(counts, label(problem.source), -1);
        }
        Map<String, Integer> sources = new LinkedHashMap<String, Integer>();
        // A source whose files were all refused stays listed, with a count of 0.
        for (String label : order.values()) sources.put(label, counts.get(label));
        return new Result(table, sources);
    }

    private static void count(Map<String, Integer> counts, String label, int by) {
        Integer was = counts.get(label);
        counts.put(label, (was == null ? 0 : was.intValue()) + by);
    }

    /** A source named in plain words. */
    static String label(DataSource source) {
        switch (source.type) {
            case MOD_JAR: return source.name + " (mod " + source.modId + ")";
            case PLUGIN: return "the plugin of mod " + source.modId;
            case RESOURCE_PACK: return "resource pack " + source.name;
            case DATA_PACK: return "data pack " + source.name;
            default: return "the config folder (" + source.name + ")";
        }
    }

    /** One found file, with the source and path it came from. */
    public static final class Found {
        public final DataSource source;
        public final String path;
        public final byte[] bytes;

        Found(DataSource source, String path, byte[] bytes) {
            this.source = source;
            this.path = path;
            this.bytes = bytes;
        }

        /** The same as the other, byte for byte, at the same path and from the same source and order. */
        boolean same(Found other) {
            // Sources are compared by id and order, not by identity.
            return other != null && source.id().equals(other.source.id()) && source.order == other.source.order
                && path.equals(other.path) && Arrays.equals(bytes, other.bytes);
        }
    }

    /** One mod's file, with the roots it is read from or its contents. */
    public static final class ModFile {
        public final String name;
        public final List<Path> roots;
        /** The mod's own ids; never empty. */
        public final List<String> modIds;
        /** The mod's contents, or {@code null} when it is read from {@link #roots}. */
        public final Contents contents;

        public ModFile(String name, List<Path> roots, List<String> modIds) {
            this(name, roots, null, modIds);
        }

        /** A mod read from its contents rather than from roots. */
        public ModFile(String name, Contents contents, List<String> modIds) {
            this(name, null, contents, modIds);
        }

        private ModFile(String name, List<Path> roots, Contents contents, List<String> modIds) {
            // A missing name becomes "unknown", so labels and warnings always have something to
            // show.
            this.name = name == null || name.isEmpty() ? "unknown" : name;
            this.roots = roots == null ? Collections.<Path>emptyList() : Collections.unmodifiableList(new ArrayList<Path>(roots));
            this.contents = contents;
            // A missing or empty id list becomes ["unknown"], which keeps modIds never empty.
            this.modIds = modIds == null || modIds.isEmpty()
                ? Collections.singletonList("unknown") : Collections.unmodifiableList(new ArrayList<String>(modIds));
        }
    }

    /** A mod's files as the loader holds them. */
    public interface Contents {
        /** Every file under {@code folder}. */
        void visit(String folder, Visitor visitor);

        /** Whether the contents hold {@code namespace}. */
        boolean contains(String namespace);
    }

    /** Called for each file visited. */
    public interface Visitor {
        void file(String path, Opener open);
    }

    /** Opens one visited file. */
    public interface Opener {
        InputStream open() throws IOException;
    }
}
