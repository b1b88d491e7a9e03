package com.pelnolor.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The files a load has handed over. A file is not read when it is found: it is buffered, with where
 * it came from and when it was found, and read once the whole load has been seen - sorted by source
 * layer, then by namespace or the pack's {@link DataSource#order}, then by path, then by discovery
 * order.
 */
public final class DataSet {

    private final Selector.Forms forms;
    private final DataProblems problems;

    private static final class Pending {
        final DataSource source;
        final String path;
        final DataFile.Place place;
        final byte[] bytes;
        final String text;
        /** Discovery order, the last tie-breaker of the sort. */
        final int added;

        Pending(DataSource source, String path, DataFile.Place place,
                byte[] bytes, String text, int added) {
            this.source = source;
            this.path = path;
            this.place = place;
            this.bytes = bytes;
            this.text = text;
            this.added = added;
        }

        String namespaceOrder() { return place.namespace; }
    }

    private final List<Pending> pending = new ArrayList<>();
    private final List<DataProblems.Problem> refusedHere = new ArrayList<>();
    private int ignoredFolders;

    public DataSet(Selector.Forms forms, DataProblems problems) {
        this.forms = forms;
        this.problems = problems;
    }

    /** A file's bytes, held until the read. */
    public boolean add(DataSource source, String path, byte[] bytes) {
        return offer(source, path, bytes, null);
    }

    /** A file's text, held until the read. */
    public boolean addText(DataSource source, String path, String text) {
        // Null text becomes "", so the file still counts as text. At read time a null bytes field
        // alone means text.
        return offer(source, path, null, text == null ? "" : text);
    }

    private boolean offer(DataSource source, String path, byte[] bytes, String text) {
        try {
            if (source == null || path == null) { return false; }
            // Backslashes become slashes before DataFile.place sees the path, so both separators
            // name the same place.
            String clean = path.replace('\\', '/');
            DataFile.Place place = DataFile.place(clean);
            // A null place means the path is not a data file; it is dropped without a word.
            if (place == null) { return false; }
            if (place.kind == null) {
                // A folder this format has no kind for - counted and said once, not read.
                ignoredFolders++;
                // The warning is keyed per source, namespace and folder, so it is said once per
                // folder. ignoredFolders still grows once for every file in it.
                problems.warnOnce(source.id() + "|folder|" + place.namespace + '|' + place.folder,
                        DataProblems.PREFIX + "ignored the folder trmtr/" + place.folder
                        + " of namespace " + place.namespace + ' ' + source.where()
                        + " - format 1 has no such kind; a newer TRMTR may read it");
                return false;
            }
            if (!source.type.accepts(place.kind)) {
                // A plugin.json from a source that may not carry one is refused outright.
                if (place.kind == DataKind.PLUGIN) {
                    DataProblems.Problem problem = new DataProblems.Problem(
                            DataProblems.Problem.Outcome.FILE_REFUSED, source, clean, 0, 0, 0,
                            "a plugin.json is read from mod jars only, since only a mod's jar carries code",
                            source.reportTo());
                    // Kept as well as said, so read() can hand every outright refusal to the
                    // table.
                    refusedHere.add(problem);
                    problems.say(problem);
                    return false;
                }
                // A wrong-side folder counts as ignored too, once per file.
                ignoredFolders++;
                String side = place.kind.server
                        ? "the server's (a data pack or a mod gives them)"
                        : "the client's (a resource pack or a mod gives them)";
                problems.warnOnce(source.id() + "|side|" + place.namespace + '|' + place.kind.folder,
                        DataProblems.PREFIX + "ignored the folder trmtr/"
                        + place.kind.folder + " of namespace " + place.namespace + ' ' + source.where()
                        + " - " + place.kind.folder + " are " + side + " - " + source.reportTo());
                return false;
            }
            pending.add(new Pending(source, clean, place, bytes, text, pending.size()));
            return true;
        } catch (RuntimeException unexpected) {
            problems.sink().warn(DataProblems.PREFIX + "could not take " + path + " "
                    + (source == null ? "" : source.where()) + " ("
                    + unexpected.getClass().getName() + ") - report this to TRMTR");
            return false;
        }
    }

    /** The order the table is read in - see the class comment. */
    static final Comparator<Pending> LOAD_ORDER = new Comparator<Pending>() {
        @Override public int compare(Pending first, Pending second) {
            // Layer first: mod jars and plugins at 1, packs at 2, the config folder at 3.
            int by = Integer.compare(first.source.layer(), second.source.layer());
            if (by != 0) { return by; }
            // Only the first file's type is tested. The layers already match here, so both files
            // sit in the same layer.
            switch (first.source.type) {
                case MOD_JAR:
                case PLUGIN:
                    // by namespace, then by source type
                    by = first.namespaceOrder().compareTo(second.namespaceOrder());
                    if (by != 0) { return by; }
                    by = Integer.compare(first.source.type.ordinal(), second.source.type.ordinal());
                    if (by != 0) { return by; }
                    break;
                case RESOURCE_PACK:
                case DATA_PACK:
                    by = Integer.compare(first.source.order, second.source.order);
                    if (by != 0) { return by; }
                    break;
                default:
                    break;
            }
            by = first.path.compareTo(second.path);
            if (by != 0) { return by; }
            return Integer.compare(first.added, second.added);
        }
    };

    /** Reads everything in load order and builds the table. */
    public DataTable read() {
        // Sorts a copy, so pending keeps discovery order and read() may run again.
        List<Pending> ordered = new ArrayList<>(pending);
        Collections.sort(ordered, LOAD_ORDER);
        DataTable.Builder table = new DataTable.Builder(problems);
        // Outright refusals reach the table before any file.
        for (DataProblems.Problem refused : refusedHere) { table.refusedOutright(refused); }
        table.ignoredFolders(ignoredFolders);
        for (Pending file : ordered) {
            DataFile.Read read;
            try {
                // Bytes win. Text is only set by addText, which always leaves bytes null.
                JsonReader.Result json = file.bytes != null
                        ? JsonReader.read(file.bytes)
                        : JsonReader.read(file.text);
                read = DataFile.read(file.source, file.path, file.place, json, forms, problems);
            } catch (RuntimeException unexpected) {
                problems.sink().warn(DataProblems.PREFIX + "could not read " + file.path + " "
                        + file.source.where() + " ("
                        + unexpected.getClass().getName() + ") - report this to TRMTR");
                // One file that throws is reported and skipped; the rest are still read.
                continue;
            }
            table.add(file.source, file.path, file.place, read);
        }
        return table.build();
    }
}
