package com.pelnolor.dataload;

import com.pelnolor.Trmt;
import com.pelnolor.apihost.PluginHost;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.data.DataKind;
import com.pelnolor.data.DataProblems;
import com.pelnolor.data.DataTable;
import com.pelnolor.surface.SurfaceRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Reads the data files and keeps the result for the rest of the mod
 * ({@link DataFiles.Result} — the merged table plus where each file came from).
 * Listing a mod's files is a loader-side seam (injected in {@link #useMods});
 * reading them all is the loader-free half.
 */
public final class DataLoad {

    private DataLoad() {}

    /** Passes the data problems' lines on to the mod's log. */
    static final DataProblems.Sink LOG = new DataProblems.Sink() {
        public void warn(final String line) {
            Trmt.LOG.warn(line);
        }
        public void info(final String line) {
            Trmt.LOG.info(line);
        }
        public void debug(final String line) {
            Trmt.LOG.debug(line);
        }
    };

    /** Refusals and conflicts gathered across the reads. */
    private static final DataProblems PROBLEMS = new DataProblems(LOG);

    /**
     * Volatile so table(), summary() and the lookups see the newest result without taking the
     * lock. Only publish() writes it, always under the class lock.
     */
    private static volatile DataFiles.Result current = DataFiles.Result.NONE;

    /** The files from the last read of the mods and the config folder. */
    private static List<DataFiles.Found> held = Collections.emptyList();

    /** The read the resource packs gave last — kept separate so only a change republishes. */
    private static List<DataFiles.Found> packs = Collections.emptyList();

    /** The read the data packs gave last. */
    private static List<DataFiles.Found> dataPacks = Collections.emptyList();

    /** The files the plugins gave last. */
    private static List<DataFiles.Found> fromPlugins = Collections.emptyList();

    /** True once a read has been published. */
    private static boolean readOnce;

    /** True once the registry is open; the summary is logged from then on. */
    private static boolean registered;

    /**
     * Volatile because useMods may be called from another thread than read(). The default lists
     * nothing, so a read without a supplier gets only the config folder.
     */
    private static volatile Supplier<List<DataFiles.ModFile>> mods = Collections::emptyList;

    /**
     * Tells the reader how to list the mods' data files (per loader). A
     * {@code null} is ignored; without a supplier no mod's files are read.
     */
    public static void useMods(final Supplier<List<DataFiles.ModFile>> loaders) {
        if (loaders != null) {
            mods = loaders;
        }
    }

    /** The record of refusals and conflicts the reads reported. */
    public static DataProblems problems() {
        return PROBLEMS;
    }

    /** The last read of the data files. */
    public static DataFiles.Result current() {
        return current;
    }

    /** The table of the last read. */
    public static DataTable table() {
        return current.table;
    }

    /**
     * Reads every mod's data files and the config folder's, then publishes them
     * together with the other sources.
     *
     * <p>Never throws: a read that fails keeps the last read in use.
     */
    public static synchronized void read() {
        try {
            final List<DataFiles.Found> files = new ArrayList<>();
            // modFiles() never throws: a loader that fails or gives null means no mod files, not a
            // failed read.
            for (final DataFiles.ModFile mod : modFiles()) {
                files.addAll(DataFiles.fromModFile(mod, PROBLEMS));
            }
            files.addAll(DataFiles.fromConfig(TrmtConfig.folder(), PROBLEMS));
            // Replaced only after every file was read. A throw part-way leaves held, current and
            // readOnce as they were.
            held = files;
            publish();
        } catch (final RuntimeException | LinkageError t) {
            Trmt.LOG.warn("TRMTR data: the data files could not be read this time; the last read stays in use", t);
        }
    }

    /** Reads only if nothing has been read yet. */
    public static synchronized void readIfUnread() {
        // If read() threw, readOnce is still false, so the next call tries again.
        if (!readOnce) {
            read();
        }
    }

    /**
     * Takes the read the resource packs' listener gave, publishing it once a read
     * has been made, unless it holds the same files as last time.
     */
    public static synchronized void packsRead(final List<DataFiles.Found> fromResourcePacks) {
        final List<DataFiles.Found> before = packs;
        try {
            // The order counts: the same files in a new order are a change and republish.
            if (same(packs, fromResourcePacks)) {
                return;
            }
            // Copied, so later changes to the caller's list cannot alter what is compared next
            // time or what was published.
            packs = new ArrayList<>(fromResourcePacks);
            // Before the first read the packs are only kept; read() publishes them along with the
            // mod files.
            if (readOnce) {
                publish();
            }
        } catch (final RuntimeException | LinkageError t) {
            // The packs go back to what was published, so the same files given again are retried.
            packs = before;
            Trmt.LOG.warn("TRMTR data: the resource packs' data files could not be read this time;"
                    + " the last read stays in use", t);
        }
    }

    /**
     * Takes the read the data packs' listener gave, every time, an empty read
     * included, and publishes it once a read has been made.
     */
    public static synchronized void dataPacksRead(final List<DataFiles.Found> fromDataPacks) {
        try {
            // No sameness check here: every reload publishes, so data packs taken away also take
            // their files out of the table.
            dataPacks = new ArrayList<>(fromDataPacks);
            if (readOnce) {
                publish();
            }
        } catch (final RuntimeException | LinkageError t) {
            Trmt.LOG.warn("TRMTR data: the data packs' data files could not be read this time;"
                    + " the last read stays in use", t);
        }
    }

    /**
     * Marks the registry open and logs the summary if a read was already made.
     * Only the first call does anything.
     */
    public static synchronized void registered() {
        if (registered) {
            return;
        }
        registered = true;
        // Before any read there is nothing to summarise; publish() logs it once the first read
        // lands.
        if (readOnce) {
            saySummary();
        }
    }

    /** Reads the held files together with the plugins' and the packs' and makes the result current. */
    private static void publish() {
        // Files go to DataFiles.read in this order: mods and config, plugins, resource packs, data
        // packs. Changing the order changes what it is given first.
        final List<DataFiles.Found> all = new ArrayList<>(held);
        all.addAll(fromPlugins);
        all.addAll(packs);
        all.addAll(dataPacks);
        current = DataFiles.read(all, PROBLEMS);
        // Set only after DataFiles.read returned. If it throws, pack and plugin reads keep waiting
        // and readIfUnread retries.
        readOnce = true;
        if (registered) {
            saySummary();
        }
    }

    /** Logs the summary. */
    private static void saySummary() {
        LOG.info(summary());
    }

    /**
     * The summary of the last read, with how many of the names in it this game
     * does not have.
     */
    public static String summary() {
        // current is read once, so the summary and the not-installed count come from the same
        // result even if a publish lands in between.
        final DataFiles.Result read = current;
        return read.table.summary(notInstalled(read.table).size());
    }

    /**
     * The lines of {@code /trmt data [<id>]}. Without a block: the overview of the
     * read. With one: what the files say of it, plus how many of its states answer
     * for themselves, when any do.
     */
    public static List<DataReport.Line> report(final String id) {
        final DataFiles.Result read = current;
        if (id == null || id.trim().isEmpty()) {
            return DataReport.overview(read, notInstalled(read.table));
        }
        final List<DataReport.Line> lines = DataReport.block(read, id);
        // idOf trims properties and a second token first. A name that does not parse gives no
        // block and so no states line.
        final Identifier at = Identifier.tryParse(DataReport.idOf(id.trim()));
        final Block block = at == null ? null : BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
        final int apart = block == null ? 0 : SurfaceRegistry.statesApart(block);
        if (apart > 0) {
            lines.add(DataReport.statesApart(apart, block.getStateDefinition().getPossibleStates().size()));
        }
        return lines;
    }

    /** Every name the read's files give, sorted, the plugins' ids left out. */
    public static List<String> names() {
        final TreeSet<String> out = new TreeSet<>();
        final DataTable table = current.table;
        for (final DataKind kind : DataKind.values()) {
            // Plugin ids are not block or mob names, so they stay out of the list.
            if (kind != DataKind.PLUGIN) {
                out.addAll(table.namedIds(kind));
            }
        }
        return new ArrayList<>(out);
    }

    /**
     * The block and mob names the files give that this game does not have,
     * sorted. Never throws; a failure leaves the list short.
     */
    static List<String> notInstalled(final DataTable table) {
        final TreeSet<String> out = new TreeSet<>();
        try {
            for (final DataKind kind : new DataKind[] {
                    DataKind.FAMILIES, DataKind.LOOKS, DataKind.SHAPES}) {
                for (final String id : table.namedIds(kind)) {
                    final Identifier at = Identifier.tryParse(id);
                    if (at == null || !BuiltInRegistries.BLOCK.getOptional(at).isPresent()) {
                        out.add(id);
                    }
                }
            }
            for (final String id : table.namedIds(DataKind.WEARERS)) {
                // A mob name must have a namespace before a colon. "zombie" is counted as not
                // installed, while a block name without one is parsed as given.
                final Identifier at = id.indexOf(':') > 0 ? Identifier.tryParse(id) : null;
                if (at == null || !BuiltInRegistries.ENTITY_TYPE.getOptional(at).isPresent()) {
                    out.add(id);
                }
            }
        } catch (final RuntimeException | LinkageError notAsked) {
            Trmt.LOG.debug("TRMTR data: the names not installed could not be counted", notAsked);
        }
        return new ArrayList<>(out);
    }

    /** Takes the plugins' declared files and publishes them once a read has been made. */
    public static synchronized void pluginData(final List<PluginHost.Data> given) {
        try {
            final List<DataFiles.Found> files = new ArrayList<>();
            // One plugin file that fails drops the whole batch; the plugins' previous files stay.
            for (final PluginHost.Data each : given) {
                files.add(DataFiles.fromPlugin(each.modId, each.path, each.text));
            }
            fromPlugins = files;
            if (readOnce) {
                publish();
            }
        } catch (final RuntimeException | LinkageError t) {
            Trmt.LOG.warn("TRMTR data: the plugins' data files could not be read; the last read stays in use", t);
        }
    }

    /** Lists the mods' data files as the loader gives them; empty if it gives none or fails. */
    public static List<DataFiles.ModFile> modFiles() {
        try {
            final List<DataFiles.ModFile> listed = mods.get();
            return listed == null ? Collections.emptyList() : listed;
        } catch (final RuntimeException | LinkageError t) {
            Trmt.LOG.warn("TRMTR data: the loader's mod list could not be read, so no mod's data files were read", t);
            return Collections.emptyList();
        }
    }

    /** Whether two reads hold the same files in the same order. */
    private static boolean same(final List<DataFiles.Found> a, final List<DataFiles.Found> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).same(b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
