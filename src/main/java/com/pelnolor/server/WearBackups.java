package com.pelnolor.server;

import com.pelnolor.Client;
import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ChunkErosionData;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.erosion.WearArchive;
import com.pelnolor.erosion.WearBackupSet;
import com.pelnolor.erosion.WearLoss;
import com.pelnolor.erosion.WearMirror;
import com.pelnolor.erosion.WearRestore;
import com.pelnolor.erosion.WearSeed;
import com.pelnolor.network.TrmtNetwork;
import com.pelnolor.util.MainThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The server-side home of the wear backups: takes them, offers to put them back, and does
 * so; and keeps the mirror that tells a loss from never having had anything there.
 * <p>
 * Everything kept here belongs to the world loaded last and is thrown away on stop; what
 * lasts is on the disk, next to the world. Disk work runs on one background thread, in
 * the order it was queued.
 */
public final class WearBackups {

    private static final WearBackups INSTANCE = new WearBackups();

    public static WearBackups get() {
        return INSTANCE;
    }

    private WearBackups() {
    }

    /** Files in this world's wear-backup folder. */
    static final String STATE = "state.properties", RUN = "restore.dat";

    /** This mod's world data, under the data folder. */
    static final String DATA_PREFIX = "pelnolor", HEAL_FILE = "pelnolor/heal_clock.dat",
            SPAWN_FILE = "pelnolor/spawn_grants.dat";

    /** The mirror's file is rewritten about this often at most, and only when it changed. */
    static final int FLUSH_TICKS = 600;
    /** The line about chunks put back quietly is logged this long after the first one. */
    static final int QUIET_LINE_TICKS = 600;
    /** The offer or the notice follows the first lost chunk by this long. */
    static final int ASK_TICKS = 100;

    /** True while a world's backups are being kept. */
    public boolean running() {
        return home != null;
    }

    /** A level is loading; the game files for it are read, off the server thread. */
    public synchronized void worldLoading(ServerLevel level) {
        // The last world's state is dropped first, even when backups are off for this one.
        stop();
        if (!TrmtConfig.wearBackups || level == null || level.isClientSide()) {
            return;
        }
        MinecraftServer server = level.getServer();
        worldDir = server.getWorldPath(LevelResource.ROOT).normalize().toFile();
        home = new File(worldDir, "pelnolor");
        mirror = new WearMirror.Store(new File(home, "wear"));
        io = Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable job) {
                        Thread t = new Thread(job, "TRMT: Reimagined wear backups");
                        // A daemon thread does not keep the process alive after the server has
                        // gone.
                        t.setDaemon(true);
                        t.setPriority(Thread.MIN_PRIORITY);
                        return t;
                    }
                });
        dedicated = server.isDedicatedServer();

        // The interval and the quiet threshold come from the config, or from system
        // properties in development.
        interval = WearBackupSet.intervalSeconds(TrmtConfig.wearBackupHours,
                System.getProperties(), development());
        quietMost = WearBackupSet.quietMost(System.getProperties(), development());
        if (quietMost != 16) {
            Trmt.LOG.info("Wear backups: a test threshold of {} chunks put back quietly is in force.",
                    quietMost);
        }
        if (interval < 3600L) {
            Trmt.LOG.info("Wear backups: a test interval of {} seconds is in force.", interval);
        }

        // How this world was last left.
        File stateFile = new File(home, STATE);
        boolean saved = stateFile.isFile();
        state = WearBackupSet.State.from(saved ? text(stateFile) : null);
        // The backups already kept.
        listing = list();

        // Whether this mod has kept data in this world before.
        boolean notes = new File(dataDir(), HEAL_FILE).isFile() || legacyHeld(HEAL_FILE);
        // This mod's world data that is missing is put back from the backups.
        boolean rescued = restoreMissingWorldData();

        // A world last opened by another version, or by one from before wear backups, is
        // backed up first.
        int change = saved ? WearBackupSet.versionChange(state.version, Trmt.version())
                : notes ? 1 : 0;
        boolean withoutState = !saved && notes;
        if (change != 0) {
            String kept = backup("update", diskWorldData());
            if (withoutState) {
                Trmt.LOG.info("Wear backups: this world was last opened by a version of this mod"
                        + " from before wear backups; {} holds its world data alone while the"
                        + " mirror is built from the region files, and a second pre-update backup"
                        + " with the wear follows.", kept);
            } else {
                Trmt.LOG.info("Wear backups: this world was last opened by TRMT: Reimagined {}{}; {}"
                        + " is being taken before anything touches its wear.", state.version,
                        change < 0 ? ", which is newer than this one (" + Trmt.version() + ")" : "",
                        kept);
            }
        }
        // Kept in the state, so a build cut short by a stop goes on at the next load.
        if (withoutState) {
            state.seedPending = true;
        }
        if (state.seedPending) {
            seedMirror();
        }
        newerWorld = change < 0;

        // A world clock past the last save this mod made means it was played without this mod.
        boolean newerSave = saved && state.saved >= 0L
                && level.getGameTime() > state.saved;
        if (newerSave) {
            Trmt.LOG.info("Wear backups: the world's clock stands at {} and this mod last saved it"
                    + " at {}, so it has been played without this mod since; looking for wear that"
                    + " was lost.", level.getGameTime(), state.saved);
        }

        // Stamp the save with the version about to open it, so the next open can tell.
        state.version = Trmt.version();
        writeState();

        // The newest backup stands in for the mirror when the mirror is gone.
        WearBackupSet.Backup newestBackup = WearBackupSet.newest(listing);
        // The backup stands in only when the mirror has no files and the newest backup holds
        // chunks.
        mirrorGone = WearMirror.files(mirror.root()).isEmpty()
                && newestBackup != null && newestBackup.chunks > 0;
        if (mirrorGone) {
            Trmt.LOG.info("Wear backups: the mirror is missing and {} holds the wear of {} chunks;"
                    + " it stands in for the mirror until chunks save again.", newestBackup.name,
                    newestBackup.chunks);
        }

        // A restore left unfinished when the server stopped goes on.
        byte[] raw = bytes(new File(home, RUN));
        run = WearRestore.Run.read(raw);
        if (run != null) {
            // The chunks it still waits on are held in the mirror.
            for (WearMirror.Spot waiting : run.waiting) {
                // Held so the mirror keeps what these chunks had until the run reaches them.
                mirror.hold(waiting);
            }
        }

        // Look for lost wear when the mirror is gone, the world was played without this mod
        // or by a newer one, or its data was put back.
        wholeLoss = mirrorGone || rescued;
        if (mirrorGone || newerSave || change < 0 || rescued) {
            scan();
        }
    }

    /**
     * The server stopped: write the mirror, the state and any restore still running, and
     * wait up to a minute for the writes to finish.
     */
    public void serverStopped() {
        // The pool is taken under the lock but waited on outside it. The background jobs lock this
        // object when they finish (the backup's listing, the end of seeding, the scan), so waiting
        // while holding the lock would block them until the timeout.
        ExecutorService pool;
        synchronized (this) {
            pool = io;
            if (pool == null) {
                stop();
                return;
            }
            // The mirror builder checks this between region files, so the wait is not spent
            // building. state.seedPending stays set, so the next load builds again.
            seeding = false;
            flushLater();
            writeState();
            if (run != null) {
                writeRun();
            }
            pool.shutdown();
        }
        try {
            if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
                Trmt.LOG.warn("Wear backups: the last writes were still going after a minute;"
                        + " left to finish.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            // Another world may have loaded while this thread waited, with its own pool. Only the
            // world that was stopping is forgotten.
            if (io == pool) {
                stop();
            }
        }
    }

    /** Forget this world entirely. */
    private void stop() {
        seeding = false;
        if (io != null && !io.isShutdown()) {
            io.shutdown();
        }
        io = null;
        close(newest);
        close(runSource);
        newest = null;
        runSource = null;

        worldDir = null;
        home = null;
        mirror = null;
        listing = Collections.emptyList();
        queued.clear();
        lost.clear();
        seen.clear();
        damaged.clear();
        run = null;
        restoring = false;
        undoAfter = false;
        undoAfterWho = null;
        quiet = 0;
        quietLineAt = -1L;
        askAt = -1L;
        asked = false;
        lastUndo = null;
        autoRestored = 0;
        autoSpots.clear();
        noticeAt = -1L;
        ticks = 0L;
        sinceLast = 0L;
        startChecked = false;
        mirrorGone = false;
        newerWorld = false;
        wholeLoss = false;
        dataFrom = null;
        big = false;
        scanStarted = false;
    }

    /**
     * A chunk has been read back. Put whatever is owed into it, quietly if only the mirror
     * meant it and an answer if the mirror knows better.
     *
     * @return the wear the chunk keeps.
     */
    public synchronized ChunkErosionData chunkRead(Identifier level, int x, int z, CompoundTag root,
            byte[] kept, ChunkErosionData loaded) {
        if (home == null || level == null || root == null) {
            return loaded;
        }
        WearMirror.Spot spot = spotOf(level, x, z);
        // Marked before anything else, so a scan running in the background skips a chunk already
        // handled here.
        seen.add(spot);
        boolean present = kept != null;
        // The stored tag is checked against the count that decoded from it; 0 when nothing
        // decoded.
        boolean broken = present && WearLoss.damaged(kept, loaded == null ? 0 : loaded.size());
        if (broken) {
            damaged.add(spot);
        }
        // A restore under way: its chunks are filled out of its source.
        if (run != null && run.waiting.contains(spot)) {
            // The run fills only a chunk with no sound wear of its own. A sound one is still
            // counted as done, with nothing to take out on undo.
            return applyRun(spot, loaded, !present || broken);
        }
        // A chunk whose tag is sound keeps what it has.
        if (present && !broken) {
            return loaded;
        }
        long stamp = stampOf(root);
        WearMirror.Entry mirrored = mirror.get(spot);
        // The newest backup stands in when the mirror is gone and holds nothing for this chunk.
        boolean stands = mirrored == null && mirrorGone && newestEntry(spot) != null;
        WearLoss.Kind kind = WearLoss.of(present, broken, mirrored, stamp, stands);
        if (kind == WearLoss.Kind.FINE) {
            return loaded;
        }
        // Once big, it stays so for the world. Every later quiet loss is handled as lost, and the
        // first crossing starts a scan for the rest unless one has already started.
        if (kind == WearLoss.Kind.QUIET && (big || !WearLoss.staysQuiet(quiet, wholeLoss, quietMost))) {
            // Past the quiet limit: treated as lost from now on, and the rest looked for.
            if (!big) {
                big = true;
                Trmt.LOG.info("Wear backups: more than {} chunks have lost wear the mirror holds, so"
                        + " this is no longer put back quietly; looking for the rest.", quietMost);
                if (!scanStarted) {
                    scan();
                }
            }
            kind = WearLoss.Kind.LOST;
        }
        if (kind == WearLoss.Kind.QUIET) {
            ChunkErosionData from = ChunkErosionData.read(mirrored.blob());
            // Filled into what the chunk loaded, not replacing it, when it loaded anything.
            if (loaded != null && !loaded.isEmpty()) {
                WearRestore.fill(loaded, from);
            } else {
                loaded = from;
            }
            // Marked dirty so the wear put back reaches the disk.
            loaded.markDirty();
            // Only the first quiet chunk schedules the log line, so the line gives the count that
            // has built up by then.
            if (quiet++ == 0) {
                quietLineAt = ticks + QUIET_LINE_TICKS;
            }
            return loaded;
        }
        // The mirror stops updating a lost chunk until it is put back.
        mirror.hold(spot);
        lost.add(spot);
        if (dedicated) {
            // Unattended: the newest backup and the mirror, under an undo and announced after.
            boolean joining = automatic();
            if (!joining) {
                // A named restore still waiting for its chunks keeps its run; this spot stays lost
                // for a later restore.
                if (run != null) {
                    return loaded;
                }
                begin("latest");
            }
            run.waiting.add(spot);
            loaded = applyRun(spot, loaded, true);
            autoRestored++;
            autoSpots.add(spot);
            if (noticeAt < 0L) {
                noticeAt = ticks + ASK_TICKS;
            }
            return loaded;
        }
        // Asked at most once a session. askAt is not moved by later losses.
        if (askAt < 0L && !asked) {
            askAt = ticks + ASK_TICKS;
        }
        return loaded;
    }

    /** A chunk is being written. */
    public void chunkSaved(Identifier level, int x, int z, byte[] blob) {
        WearMirror.Store store;
        synchronized (this) {
            // The store is read under the lock and written to outside it, so a chunk save does not
            // wait for this object's lock.
            store = mirror;
        }
        if (store == null || level == null) {
            return;
        }
        store.put(spotOf(level, x, z), overworldTicks(), blob);
    }

    /** The overworld has written out; the mirror catches up, and the clock with it. */
    public synchronized void worldSaved(ServerLevel level) {
        // Only the overworld's clock is recorded, and the overworld's write is what triggers the
        // flush.
        if (home == null || level == null || !Level.OVERWORLD.equals(level.dimension())) {
            return;
        }
        state.saved = level.getGameTime();
        flushLater();
        writeState();
    }

    /** Ticks played in this world. */
    public synchronized void tick() {
        if (home == null) {
            return;
        }
        overworldTicks();
        ticks++;
        state.played++;
        sinceLast++;

        if (!startChecked) {
            // The first backup check waits out the warm-up. After that, backups follow the play
            // time since the last backup, which backup() resets.
            if (ticks >= WearBackupSet.warmUpTicks(interval)) {
                startChecked = true;
                WearBackupSet.Backup newestBackup = WearBackupSet.newest(listing);
                if (WearBackupSet.dueAtStart(newestBackup, System.currentTimeMillis(), interval)) {
                    backup("scheduled", liveWorldData());
                }
            }
        } else if (WearBackupSet.dueInPlay(sinceLast, interval)) {
            backup("scheduled", liveWorldData());
        }

        // The mirror is written every FLUSH_TICKS ticks when it has changed.
        if (ticks % FLUSH_TICKS == 0L && mirror.dirty()) {
            flushLater();
        }

        // The line about chunks put back quietly is logged once.
        if (quietLineAt >= 0L && ticks >= quietLineAt) {
            // Long.MAX_VALUE keeps it from firing again. -1 would mean never scheduled, and later
            // quiet chunks do not reschedule it.
            quietLineAt = Long.MAX_VALUE;
            Trmt.LOG.info(WearLoss.quietLine(quiet));
        }
        if (askAt >= 0L && ticks >= askAt) {
            askAt = -1L;
            offer();
        }
        if (noticeAt >= 0L && ticks >= noticeAt) {
            noticeAt = -1L;
            noticeAutomatic();
        }
    }

    // Taking backups.

    /** Take a backup now; returns its name, or null when none was taken. */
    public synchronized String backupNow(String reason) {
        if (home == null) {
            return null;
        }
        return backup(reason, liveWorldData());
    }

    private String backup(String reason, Map<String, byte[]> data) {
        long made = System.currentTimeMillis();
        // Names still queued count as taken, so two backups asked for before the first reaches the
        // disk get different names.
        Set<String> taken = new HashSet<>(queued);
        for (WearBackupSet.Backup old : listing) {
            taken.add(old.name);
        }
        String name = WearBackupSet.nameFor(made, reason, taken);
        queued.add(name);
        sinceLast = 0L;
        // The clock, play time, store and folder are read now, on the calling thread. stop() may
        // clear the fields before the job runs.
        long clock = overworldTicks();
        long played = state.played;
        WearMirror.Store store = mirror;
        File folder = new File(home, "backups");

        // The mirror is frozen until the backup has been written.
        store.freeze();
        boolean running = submit(new Runnable() {
            @Override
            public void run() {
                try {
                    take();
                } finally {
                    store.thaw();
                }
            }

            private void take() {
                // Written first, so the archive carries the mirror as it stands.
                flushNow(store);
                try {
                    WearBackupSet.Backup wrote = WearArchive.write(new File(folder, name),
                            store.root(), data, made, reason, Trmt.version(), clock, played);
                    Trmt.LOG.info("Wear backups: took {} ({}, the wear of {} chunks, {}).",
                            name, reasonWords(reason), wrote.chunks, size(wrote.bytes));
                } catch (IOException e) {
                    Trmt.error("Wear backups: could not take " + name, e);
                }
                prune(folder, played);
                List<WearBackupSet.Backup> now = listIn(folder);
                synchronized (WearBackups.this) {
                    queued.remove(name);
                    // A world loaded since then keeps its own listing.
                    if (mirror == store) {
                        listing = now;
                    }
                }
            }
        });
        if (!running) {
            // Nothing was queued; undo what was set up for it.
            store.thaw();
            queued.remove(name);
        }
        return name;
    }

    /** Remove the backups that are too many, or too large in all. */
    private void prune(File folder, long playedNow) {
        List<WearBackupSet.Backup> all = listIn(folder);
        // At least 1 MB. A configured 0 or less gives 1048576 bytes.
        long limit = Math.max(1L, TrmtConfig.wearBackupDiskMb) * 1024L * 1024L;
        for (WearBackupSet.Backup gone : WearBackupSet.toPrune(all, TrmtConfig.wearBackupsKept,
                limit, playedNow)) {
            if (new File(folder, gone.name).delete()) {
                Trmt.LOG.info("Wear backups: removed {}, past the {} kept or the {} MB limit.",
                        gone.name, TrmtConfig.wearBackupsKept, TrmtConfig.wearBackupDiskMb);
            }
        }
    }

    /** The backups kept, newest first. */
    public List<WearBackupSet.Backup> backups() {
        return listing;
    }

    private List<WearBackupSet.Backup> list() {
        return listIn(new File(home, "backups"));
    }

    private static List<WearBackupSet.Backup> listIn(File folder) {
        List<WearBackupSet.Backup> all = new ArrayList<>();
        String[] names = folder.list();
        if (names == null) {
            return all;
        }
        for (String name : names) {
            if (WearBackupSet.isBackupName(name)) {
                WearBackupSet.Backup backup = WearArchive.describe(new File(folder, name));
                if (backup != null) {
                    all.add(backup);
                }
            }
        }
        return WearBackupSet.newestFirst(all);
    }

    // Restoring.

    /** The command asked: a backup by name, or "latest" for the mirror and the newest backup. */
    public synchronized void restore(String name, CommandSourceStack who) {
        if (home == null) {
            say(who, ChatFormatting.RED, "Wear backups are off in this world.");
            return;
        }
        if ("latest".equals(name)) {
            restoreLost(who);
            return;
        }
        WearBackupSet.Backup found = WearBackupSet.named(listing, name);
        if (found == null) {
            say(who, ChatFormatting.RED, "There is no backup called " + name
                    + ". /trmt wear list names them.");
            return;
        }
        File file = new File(new File(home, "backups"), found.name);
        // The backup's chunks are read on the background thread; an undo asked meanwhile waits.
        restoring = true;
        submit(new Runnable() {
            @Override
            public void run() {
                List<WearMirror.Spot> chunks;
                try {
                    WearArchive.Opened opened = WearArchive.open(file);
                    try {
                        chunks = opened.chunks();
                    } finally {
                        opened.close();
                    }
                } catch (IOException e) {
                    Trmt.error("Wear backups: could not read " + found.name, e);
                    MainThread.onServer(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (WearBackups.this) {
                                restoring = false;
                                // An undo waiting on a restore that could not be read has nothing
                                // to undo.
                                undoAfter = false;
                            }
                            say(who, ChatFormatting.RED, "Could not read " + found.name
                                    + "; see the log.");
                        }
                    });
                    return;
                }
                MainThread.onServer(new Runnable() {
                    @Override
                    public void run() {
                        // start() runs on the server thread because it touches loaded chunks.
                        start(found.name, chunks, who);
                    }
                });
            }
        });
    }

    /** The command asked for the chunks that lost their wear. */
    private synchronized void restoreLost(CommandSourceStack who) {
        if (home == null) {
            return;
        }
        start("latest", new ArrayList<>(lost), who);
    }

    /** Put the wear of {@code chunks} back: now where the chunk is loaded, later where it is not. */
    final synchronized void start(String source, List<WearMirror.Spot> chunks, CommandSourceStack who) {
        if (home == null) {
            return;
        }
        // Cleared before fillLoaded, so an undo waiting on this restore sees it as a restore to
        // undo.
        restoring = false;
        // An unattended restore of the lost chunks joins the automatic one already running.
        boolean joined = who == null && dedicated && "latest".equals(source)
                && automatic();
        if (!joined) {
            begin(source);
        }
        for (WearMirror.Spot chunk : chunks) {
            run.waiting.add(chunk);
            mirror.hold(chunk);
        }
        int now = fillLoaded();
        if (run != null) {
            // Kept on disk so a stop before every chunk loads resumes on the next load.
            writeRun();
        }

        int waiting = run == null ? 0 : run.waiting.size();
        String from = "latest".equals(source) ? "the mirror and the newest backup"
                : source;
        String reply = "Restoring wear from " + from + ": " + now
                + (now == 1 ? " loaded chunk filled now, " : " loaded chunks filled now, ")
                + waiting + (waiting == 1 ? " chunk waits until it loads. "
                        : " chunks wait until they load. ")
                + lastUndo + " was taken first; /trmt wear undo puts it back.";
        say(who, ChatFormatting.GREEN, reply);
        Trmt.LOG.info("Wear backups: " + reply);

        if (dedicated && "latest".equals(source) && who == null) {
            autoRestored += chunks.size();
            autoSpots.addAll(chunks);
            if (noticeAt < 0L) {
                noticeAt = ticks + ASK_TICKS;
            }
        }
        // The lost chunks this run covers are the run's now.
        lost.removeAll(new HashSet<>(chunks));
        // The waiting undo runs only now, once the run knows its chunks.
        if (undoAfter) {
            undoAfter = false;
            CommandSourceStack undoing = undoAfterWho;
            undoAfterWho = null;
            undo(undoing);
        }
    }

    /** Start a new restore run from {@code source}; the backup an undo goes back to is taken first. */
    private void begin(String source) {
        // On the server thread the saved data is read from the running world. Elsewhere it is read
        // as the disk has it.
        lastUndo = backup("restore", Trmt.onServerThread() ? liveWorldData()
                : diskWorldData());
        // A new run may read another backup, so the archive the old run kept open is closed.
        close(runSource);
        runSource = null;
        run = new WearRestore.Run(source, lastUndo, System.currentTimeMillis());
    }

    /** True while an automatic restore from the mirror and the newest backup runs, not undone. */
    private boolean automatic() {
        return run != null && !run.undoing && "latest".equals(run.source)
                && autoRestored > 0;
    }

    /** The one line a dedicated server's operators are given about its own restore. */
    private synchronized void noticeAutomatic() {
        if (home == null || (autoSpots.isEmpty() && dataFrom == null)) {
            return;
        }
        String old = dataFrom == null ? "" : "This world's own records (its heal clock and"
                + " spawn grants) were missing and were put back from " + dataFrom + ".";
        state.notice = autoSpots.isEmpty() ? old : ("Wear was missing from " + autoSpots.size()
                + (autoSpots.size() == 1 ? " chunk" : " chunks") + " of this world, and was put"
                + " back from the mirror and the newest backup ("
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(new Date(run == null ? System.currentTimeMillis() : run.made)) + ")."
                + (old.isEmpty() ? "" : " " + old));
        Trmt.LOG.info("Wear backups: " + state.notice + (lastUndo == null ? ""
                : " " + lastUndo + " was taken first; /trmt wear undo puts it back."));
        // Every operator is told again.
        state.told.clear();
        writeState();
        tellOperators();
    }

    /**
     * Wait for the writes already queued to reach the disk; at most the timeout, with a
     * warning in the log when they do not.
     */
    public void awaitWrites(long timeoutMs) {
        Future<?> last;
        synchronized (this) {
            if (io == null || io.isShutdown()) {
                return;
            }
            // An empty job works as a marker because the one thread runs jobs in order. When it is
            // done, every job queued before it is done.
            last = io.submit(new Runnable() {
                @Override
                public void run() {
                    // Last in the order of work; doing nothing is the point.
                }
            });
        }
        try {
            last.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Trmt.LOG.warn("Wear backups: the writes were still going after {} ms", timeoutMs);
        }
    }

    // Seeding the mirror.

    /** True while the mirror is being built; cleared to stop the building. */
    private volatile boolean seeding;

    /**
     * Build the mirror from the world's region files in the background, then take the
     * pre-update backup again with it.
     */
    private void seedMirror() {
        final WearMirror.Store store = mirror;
        final File world = worldDir;
        seeding = true;
        Trmt.LOG.info("Wear backups: building the mirror from this world's region files, in the"
                + " background.");
        submit(new Runnable() {
            @Override
            public void run() {
                int chunks = 0;
                int files = 0;
                for (String folder : dimensionFolders(world)) {
                    File region = new File(folder.isEmpty() ? world : new File(world, folder),
                            "region");
                    String[] names = region.list();
                    if (names == null) {
                        continue;
                    }
                    // Sorted so the mirror is built in the same order each time.
                    Arrays.sort(names);
                    for (String name : names) {
                        if (!seeding) {
                            Trmt.LOG.info("Wear backups: the server stopped while the mirror"
                                    + " was being built ({} chunks so far); the next load goes on"
                                    + " with it.", chunks);
                            return;
                        }
                        Matcher slot = REGION_FILE.matcher(name);
                        if (!slot.matches()) {
                            continue;
                        }
                        int regionX = Integer.parseInt(slot.group(1));
                        int regionZ = Integer.parseInt(slot.group(2));
                        byte[] bytes = bytes(new File(region, name));
                        files++;
                        for (WearSeed.Found found : WearSeed.read(bytes, "PelnoLorErosion")) {
                            WearMirror.Spot spot = new WearMirror.Spot(folder,
                                    regionX * 32 + (found.index & 31), regionZ * 32 + (found.index >> 5));
                            // Counted only when the store reports that it took the entry.
                            if (store.seed(spot, found.savedAt, found.blob)) {
                                chunks++;
                            }
                        }
                    }
                }
                // Reaches the disk before the backup that carries it does.
                flushNow(store);
                synchronized (WearBackups.this) {
                    // A world loaded since then keeps its own state, and nothing more is done for
                    // this one.
                    if (mirror != store) {
                        return;
                    }
                    seeding = false;
                    state.seedPending = false;
                    writeState();
                    Trmt.LOG.info("Wear backups: built the mirror from {} region files: the wear"
                            + " of {} chunks. Taking the pre-update backup again, with it.",
                            files, chunks);
                    // Queued from the background thread. It runs after this job, on the same
                    // thread.
                    backup("update", diskWorldData());
                }
            }
        });
    }

    private static final Pattern REGION_FILE = Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    /** The overworld's folder, the DIM folders and the dimensions of mods. */
    private static List<String> dimensionFolders(File world) {
        List<String> folders = new ArrayList<>();
        // The overworld's region files are in the world's own folder, kept as the empty folder
        // name.
        folders.add("");
        String[] names = world.list();
        if (names == null) {
            return folders;
        }
        Arrays.sort(names);
        for (String name : names) {
            // Only DIM folders that hold region files count.
            if (name.startsWith("DIM") && new File(new File(world, name), "region").isDirectory()) {
                folders.add(name);
            }
        }
        modDimensions(new File(world, "dimensions"), "dimensions", folders, 0);
        return folders;
    }

    private static void modDimensions(File folder, String path, List<String> all, int depth) {
        // Searched at most 7 levels deep under dimensions.
        if (depth > 6) {
            return;
        }
        String[] names = folder.list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            File child = new File(folder, name);
            // A dimension's own subfolders are not taken for dimensions themselves.
            if (!child.isDirectory() || "region".equals(name) || "entities".equals(name)
                    || "poi".equals(name)) {
                continue;
            }
            // Paths are built with "/" to match folderOf, e.g. "dimensions/ns/path".
            String at = path + "/" + name;
            if (new File(child, "region").isDirectory()) {
                all.add(at);
            }
            modDimensions(child, at, all, depth + 1);
        }
    }

    // Undoing.

    /** True when an undo would do something. */
    public synchronized boolean canUndo() {
        return home != null && WearRestore.undoAsked(restoring, restoreToUndo())
                != WearRestore.UndoAsked.NOTHING;
    }

    /** True when there is a restore that has left something behind to undo. */
    private boolean restoreToUndo() {
        return run != null && !run.undoing
                && (!run.filled.isEmpty() || !run.waiting.isEmpty());
    }

    /** Take the last restore back out. */
    public synchronized void undo(CommandSourceStack who) {
        WearRestore.UndoAsked mode = home == null ? WearRestore.UndoAsked.NOTHING
                : WearRestore.undoAsked(restoring, restoreToUndo());
        if (mode == WearRestore.UndoAsked.AFTER_RESTORE) {
            // The chunks restored are not known until the backup has been read; the undo
            // asked here runs when they are.
            undoAfter = true;
            undoAfterWho = who;
            say(who, ChatFormatting.YELLOW, "The restore is still being read; it is undone as"
                    + " soon as it starts.");
            return;
        }
        if (mode == WearRestore.UndoAsked.NOTHING) {
            say(who, ChatFormatting.YELLOW, "There is no restore to undo.");
            return;
        }
        // The chunks still waiting are no longer held.
        for (WearMirror.Spot chunk : run.waiting) {
            mirror.release(chunk);
        }
        run.undo();
        // Read before fillLoaded, which sets run to null once the run is spent.
        String level = run.undoBackup;
        int now = fillLoaded();
        writeRun();
        int waiting = run == null ? 0 : run.waiting.size();
        String reply = "Restore undone: " + now
                + (now == 1 ? " loaded chunk put back" : " loaded chunks put back") + " as "
                + level + " has it, " + waiting
                + (waiting == 1 ? " chunk waits" : " chunks wait") + " until it loads.";
        say(who, ChatFormatting.GREEN, reply);
        Trmt.LOG.info("Wear backups: " + reply);
        // The automatic restore and its notice are withdrawn.
        autoRestored = 0;
        autoSpots.clear();
        if (!state.notice.isEmpty()) {
            state.notice = "";
            state.told.clear();
            writeState();
        }
    }

    /**
     * Put or take out of the chunks loaded now, and keep a ledger of what was there before.
     *
     * @return how many chunks were done.
     */
    private int fillLoaded() {
        int done = 0;
        // A copy, since the run's calls below may change its waiting set.
        for (WearMirror.Spot spot : new ArrayList<>(run.waiting)) {
            ServerLevel level = worldOf(spot.dimension);
            // Not loaded: it waits, and applyRun deals with it when the chunk is read.
            if (level == null || level.getChunkSource().getChunkNow(spot.chunkX, spot.chunkZ) == null) {
                continue;
            }
            ErosionStore store = ErosionStore.get();
            int id = store.indexOf(level);
            ChunkErosionData live = store.getChunk(id, spot.chunkX, spot.chunkZ);
            // Only chunks without wear, damaged, or lost are filled.
            boolean owed = live == null || live.isEmpty() || damaged.contains(spot) || lost.contains(spot);
            if (run.undoing) {
                WearRestore.unfill(live, run.filled.get(spot));
                run.undoneIn(spot);
            } else if (!owed) {
                // Not owed: nothing is put in, and nothing is noted for an undo.
                run.filledInto(spot, null);
                mirror.release(spot);
                continue;
            } else {
                ChunkErosionData kept = sourceFor(run.source, spot);
                if (kept == null || kept.isEmpty()) {
                    // Nothing to put in; undoing it later will have nothing to take out.
                    run.filledInto(spot, null);
                    mirror.release(spot);
                    continue;
                }
                if (live == null) {
                    live = store.getOrCreateChunk(id, spot.chunkX, spot.chunkZ);
                }
                // An empty chunk takes the source's placedOn along with its wear.
                if (live.isEmpty()) {
                    live.setPlacedOn(kept.placedOn());
                }
                run.filledInto(spot, WearRestore.fill(live, kept));
                mirror.release(spot);
                // Healed the way a chunk read in is.
                ErosionEngine.get().healChunk(level, spot.chunkX, spot.chunkZ, live, false);
            }
            ErosionStore.markModified(level, spot.chunkX, spot.chunkZ);
            if (live != null) {
                // The wear put back must reach anyone watching the chunk, as it reaches the disk.
                TrmtNetwork.sendChunkToWatchers(level, spot.chunkX, spot.chunkZ, live, true);
            }
            done++;
        }
        // Once every chunk is done the run and its file go.
        if (run.spent()) {
            run = null;
            new File(home, RUN).delete();
        }
        return done;
    }

    /**
     * Fill or take out of a chunk as it comes out of the disk.
     *
     * @param missing the chunk has no sound wear of its own.
     */
    private ChunkErosionData applyRun(WearMirror.Spot spot, ChunkErosionData loaded, boolean missing) {
        if (run.undoing) {
            WearRestore.unfill(loaded, run.filled.get(spot));
            run.undoneIn(spot);
        } else {
            // A chunk with sound wear of its own takes nothing from the source.
            ChunkErosionData kept = missing ? sourceFor(run.source, spot) : null;
            if (kept == null || kept.isEmpty()) {
                // Nothing to put in: the chunk keeps what it has.
                run.filledInto(spot, null);
            } else {
                if (loaded == null) {
                    loaded = new ChunkErosionData();
                    loaded.setPlacedOn(kept.placedOn());
                }
                run.filledInto(spot, WearRestore.fill(loaded, kept));
                loaded.markDirty();
            }
            // Filled or not, the chunk leaves the lost set and the mirror follows it again.
            mirror.release(spot);
            lost.remove(spot);
        }
        if (run.spent()) {
            run = null;
            new File(home, RUN).delete();
        } else {
            writeRun();
        }
        return loaded;
    }

    /** The wear a source has for a chunk, or null when it has none for it. */
    private ChunkErosionData sourceFor(String source, WearMirror.Spot spot) {
        try {
            WearMirror.Entry kept;
            if ("latest".equals(source)) {
                kept = mirror.get(spot);
                // A mirror entry without wear falls back to the newest backup.
                if (kept == null || !kept.hasWear()) {
                    kept = newestEntry(spot);
                }
            } else {
                // A named backup is opened once and kept open for the run. It is reopened only
                // when the run reads another.
                if (runSource == null || !runSource.backup.name.equals(source)) {
                    close(runSource);
                    // Opened by name and kept open while the run reads from it.
                    runSource = WearArchive.open(new File(new File(home, "backups"), source));
                }
                kept = runSource.entry(spot);
            }
            return kept == null || !kept.hasWear() ? null : ChunkErosionData.read(kept.blob());
        } catch (IOException e) {
            Trmt.error("Wear backups: could not read " + source + " for chunk " + spot, e);
            return null;
        }
    }

    /** The newest backup's entry for a chunk, or null. */
    private WearMirror.Entry newestEntry(WearMirror.Spot spot) {
        try {
            WearArchive.Opened newest = newestOpened();
            return newest == null ? null : newest.entry(spot);
        } catch (IOException e) {
            return null;
        }
    }

    /** The newest backup holding wear, opened once and kept; null when none can be read. */
    final WearArchive.Opened newestOpened() {
        if (newest != null) {
            return newest;
        }
        // The listing is newest first, so this is the newest backup holding any chunks. Only that
        // one is tried; when it cannot be opened this returns null and the next call tries again.
        for (WearBackupSet.Backup candidate : listing) {
            if (candidate.chunks <= 0) {
                continue;
            }
            try {
                newest = WearArchive.open(new File(new File(home, "backups"), candidate.name));
            } catch (IOException e) {
                Trmt.error("Wear backups: could not read " + candidate.name, e);
            }
            break;
        }
        return newest;
    }

    /**
     * Read the wear out of the mirror (or of the backup standing for it) and hold the
     * chunks that have lost what they had.
     */
    private void scan() {
        scanStarted = true;
        final WearMirror.Store store = mirror;
        final File world = worldDir;
        final boolean fromBackup = mirrorGone;
        submit(new Runnable() {
            @Override
            public void run() {
                List<WearMirror.Spot> held = new ArrayList<>();
                try {
                    if (fromBackup) {
                        // The lock is held because the opened backup is shared with the server
                        // thread.
                        synchronized (WearBackups.this) {
                            WearArchive.Opened opened = newestOpened();
                            if (opened != null) {
                                held.addAll(opened.chunks());
                            }
                        }
                    } else {
                        for (String name : WearMirror.files(store.root())) {
                            byte[] bytes = Files.readAllBytes(new File(store.root(), name).toPath());
                            for (Map.Entry<Integer, WearMirror.Entry> e : WearMirror.read(bytes).entrySet()) {
                                if (!e.getValue().hasWear()) {
                                    continue;
                                }
                                WearMirror.Spot spot = WearMirror.spotOf(name, e.getKey());
                                if (spot != null) {
                                    held.add(spot);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    Trmt.error("Wear backups: could not read the mirror to look for lost wear", e);
                }
                int looked = 0;
                List<WearMirror.Spot> now = new ArrayList<>();
                List<WearMirror.Spot> perhaps = new ArrayList<>();
                RegionReader regions = new RegionReader();
                for (WearMirror.Spot spot : held) {
                    // Checked chunk by chunk. The scan ends when another world has loaded and
                    // skips chunks read since it began.
                    synchronized (WearBackups.this) {
                        if (mirror != store) {
                            return;
                        }
                        if (seen.contains(spot)) {
                            continue;
                        }
                    }
                    // The chunk as it is saved in its region file.
                    WearSeed.Found onDisk = regions.read(world, spot);
                    if (onDisk == null) {
                        // Not in the region file; nothing to compare.
                        continue;
                    }
                    looked++;
                    // A chunk in the region file with no wear tag is present but empty.
                    boolean present = onDisk.blob != null;
                    boolean broken = present
                            && WearLoss.damaged(onDisk.blob, ChunkErosionData.read(onDisk.blob).size());
                    WearMirror.Entry entry = store.get(spot);
                    // The newest backup stands in where the mirror holds nothing.
                    boolean stands = fromBackup && entry == null;
                    WearLoss.Kind kind = WearLoss.of(present, broken, entry, onDisk.savedAt, stands);
                    if (kind == WearLoss.Kind.LOST) {
                        now.add(spot);
                    }
                    if (kind == WearLoss.Kind.QUIET) {
                        perhaps.add(spot);
                    }
                }
                int count = looked;
                MainThread.onServer(new Runnable() {
                    @Override
                    public void run() {
                        scanned(store, count, now, perhaps);
                    }
                });
            }
        });
    }

    /** The scan's findings, delivered on the server thread. */
    final synchronized void scanned(WearMirror.Store store, int looked, List<WearMirror.Spot> now,
            List<WearMirror.Spot> perhaps) {
        if (mirror != store) {
            return;
        }
        // Big once every loss counts, or once the quiet ones so far and those found here exceed
        // the limit. For example, with a limit of 16, 10 put back quietly plus 7 found makes 17,
        // so all 7 count as lost.
        if (!big && (wholeLoss || quiet + perhaps.size() > quietMost)) {
            big = true;
        }
        if (big) {
            now.addAll(perhaps);
        }
        for (WearMirror.Spot spot : now) {
            // chunkRead has already dealt with these chunks and marked them seen.
            if (seen.contains(spot)) {
                continue; // Loaded since the scan read its file.
            }
            mirror.hold(spot);
            lost.add(spot);
        }
        Trmt.LOG.info("Wear backups: looked at {} chunks the {} holds wear for; {} have lost it.",
                looked, mirrorGone ? "newest backup" : "mirror", lost.size());
        if (lost.isEmpty() && dataFrom == null) {
            return;
        }
        if (dedicated) {
            if (!lost.isEmpty()) {
                // A dedicated server restores without asking. Records put back with no lost chunks
                // still get the notice, straight away.
                restoreLost(null);
            } else if (noticeAt < 0L) {
                noticeAt = ticks;
            }
        } else if (!asked) {
            // Integrated: the offer comes on the next tick, not ASK_TICKS later.
            askAt = ticks;
        }
    }

    /** Ask once, on an integrated server, whether the lost wear should be put back. */
    private void offer() {
        if (dedicated || asked || (lost.isEmpty() && dataFrom == null)) {
            return;
        }
        // Set even when this world was told not to ask, so the log line comes once.
        asked = true;
        if (state.dontAsk) {
            Trmt.LOG.info("Wear backups: {} chunks have lost wear; not asking, as this world was"
                    + " told not to.", lost.size());
            return;
        }
        WearBackupSet.Backup newestBackup = WearBackupSet.newest(listing);
        Trmt.LOG.info("Wear backups: {} chunks have lost wear; asking whether to restore"
                + " (newest backup {}).", lost.size(), newestBackup == null ? "none"
                        : newestBackup.name);
        Client.offerWearRestore(lost.size(), newestBackup == null ? -1L : newestBackup.made,
                newerWorld, !mirrorGone, dataFrom != null);
    }

    /** The answer the screen sent. */
    public synchronized void answer(String choice) {
        if (home == null) {
            return;
        }
        if ("restore".equals(choice)) {
            restoreLost(null);
        } else if ("never".equals(choice)) {
            state.dontAsk = true;
            writeState();
            // The mirror stops holding the lost chunks.
            for (WearMirror.Spot spot : lost) {
                mirror.release(spot);
            }
            lost.clear();
            Trmt.LOG.info("Wear backups: told not to ask again in this world.");
        } else {
            // The lost chunks stay held for this session.
            Trmt.LOG.info("Wear backups: the lost wear was left as it is for this session.");
        }
    }

    // Telling what was done.

    /** A player has joined; an operator not yet told of the automatic restore is told. */
    public synchronized void playerJoined(ServerPlayer player) {
        if (home == null || player == null || state.notice.isEmpty()) {
            return;
        }
        if (!player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || !state.told.add(player.getGameProfile().name())) {
            return;
        }
        writeState();
        tell(player);
    }

    private void tellOperators() {
        MinecraftServer server = Trmt.runningServer();
        if (server == null || server.getPlayerList() == null) {
            return;
        }
        for (Object o : server.getPlayerList().getPlayers()) {
            if (!(o instanceof ServerPlayer)) {
                continue;
            }
            ServerPlayer player = (ServerPlayer) o;
            if (player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                    && state.told.add(player.getGameProfile().name())) {
                tell(player);
            }
        }
        writeState();
    }

    private void tell(ServerPlayer player) {
        player.sendSystemMessage(Component.literal(ChatFormatting.GRAY + "[TRMT: Reimagined] "
                + ChatFormatting.WHITE + state.notice));
        player.sendSystemMessage(Component.literal(ChatFormatting.GRAY + "  "
                + ChatFormatting.AQUA + "/trmt wear undo" + ChatFormatting.WHITE
                + " takes it back out; " + ChatFormatting.AQUA + "/trmt wear list"
                + ChatFormatting.WHITE + " names the backups, and " + ChatFormatting.AQUA
                + "/trmt wear restore <backup>" + ChatFormatting.WHITE + " restores another."));
    }

    // Reporting.

    /** Words for a server's operator. */
    public synchronized List<String> status() {
        List<String> lines = new ArrayList<>();
        if (home == null) {
            lines.add("Wear backups are off in this world (general.wearBackups).");
            return lines;
        }
        WearBackupSet.Backup newestBackup = WearBackupSet.newest(listing);
        lines.add(listing.size() + (listing.size() == 1 ? " backup" : " backups")
                + ", the newest " + (newestBackup == null ? "not yet taken" : newestBackup.name)
                + "; one every " + hours(interval) + " of play, " + TrmtConfig.wearBackupsKept
                + " kept, at most " + TrmtConfig.wearBackupDiskMb + " MB.");
        lines.add("This session: " + quiet + (quiet == 1 ? " chunk" : " chunks")
                + " put back quietly from the mirror, " + lost.size()
                + " lost and not yet put back.");
        if (run != null) {
            lines.add((run.undoing ? "Undoing the restore from " : "Restoring from ") + run.source
                    + ": " + run.filled.size() + " chunks filled, " + run.waiting.size()
                    + " waiting until they load.");
        }
        return lines;
    }

    /** True when the mirror is there and holds files. */
    public synchronized boolean mirrorHolds() {
        return home != null && !mirrorGone && !WearMirror.files(mirror.root()).isEmpty();
    }

    /**
     * How many chunks a restore would fill, right now, for a confirmation before it acts;
     * an empty string when it cannot be known.
     */
    public synchronized String wouldChange(String name) {
        if ("latest".equals(name)) {
            if (home == null) {
                return "";
            }
            // The chunks that lost their wear: a restore of the latest puts back only those.
            return Integer.toString(lost.size());
        }
        WearBackupSet.Backup backup = WearBackupSet.named(listing, name);
        if (home == null || backup == null) {
            return "";
        }
        int would = 0;
        try {
            WearArchive.Opened opened = WearArchive.open(
                    new File(new File(home, "backups"), name));
            try {
                for (WearMirror.Spot spot : opened.chunks()) {
                    WearMirror.Entry now = mirror.get(spot);
                    // Counts the backup's chunks that this session found lost or damaged, or that
                    // the mirror holds no wear for.
                    if (lost.contains(spot) || damaged.contains(spot) || now == null || !now.hasWear()) {
                        would++;
                    }
                }
            } finally {
                opened.close();
            }
        } catch (IOException e) {
            return "";
        }
        return Integer.toString(would);
    }

    // The disk.

    /** Queue a disk job on the one background thread; false when the server has stopped. */
    private boolean submit(Runnable job) {
        if (io == null || io.isShutdown()) {
            return false;
        }
        io.submit(job);
        return true;
    }

    /** Write the mirror when the background thread gets to it. */
    private void flushLater() {
        final WearMirror.Store store = mirror;
        submit(new Runnable() {
            @Override
            public void run() {
                flushNow(store);
            }
        });
    }

    private static void flushNow(WearMirror.Store store) {
        if (store == null) {
            return;
        }
        try {
            store.flush();
        } catch (IOException e) {
            Trmt.error("Wear backups: could not write the mirror", e);
        }
    }

    private void writeState() {
        File file = new File(home, STATE);
        // The text is taken now. The write runs later, in order with the other writes.
        final String text = state.text();
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    WearMirror.writeWhole(file, text.getBytes("UTF-8"));
                } catch (IOException e) {
                    Trmt.error("Wear backups: could not write " + file, e);
                }
            }
        });
    }

    private void writeRun() {
        File file = new File(home, RUN);
        // A run that is gone is written as a deleted file.
        final byte[] data = run == null ? null : run.write();
        submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (data == null) {
                        file.delete();
                    } else {
                        WearMirror.writeWhole(file, data);
                    }
                } catch (IOException e) {
                    Trmt.error("Wear backups: could not write " + file, e);
                }
            }
        });
    }

    // State.

    private File worldDir;
    private File home;
    WearMirror.Store mirror;
    private ExecutorService io;
    private WearBackupSet.State state = new WearBackupSet.State();
    /**
     * Read by backups() without the lock, and replaced whole, never changed in place.
     */
    private volatile List<WearBackupSet.Backup> listing = Collections.emptyList();
    private final Set<String> queued = new HashSet<>();
    private boolean dedicated;
    private boolean mirrorGone;
    private boolean newerWorld;
    private boolean wholeLoss;
    private String dataFrom;
    private boolean big;
    private int quietMost = 16;
    private boolean scanStarted;
    private WearArchive.Opened newest;
    private WearArchive.Opened runSource;
    /**
     * Keeps the order the losses were found in, and so the order they are restored in.
     */
    private final Set<WearMirror.Spot> lost = new LinkedHashSet<>();
    final Set<WearMirror.Spot> seen = new HashSet<>();
    private final Set<WearMirror.Spot> damaged = new HashSet<>();
    private WearRestore.Run run;
    boolean restoring;
    boolean undoAfter;
    private CommandSourceStack undoAfterWho;
    private int quiet;
    private long quietLineAt = -1L;
    private long askAt = -1L;
    private boolean asked;
    private String lastUndo;
    private int autoRestored;
    private final Set<WearMirror.Spot> autoSpots = new HashSet<>();
    private long noticeAt = -1L;
    private long ticks;
    private long sinceLast;
    private boolean startChecked;
    private long interval;

    // This world's own records.

    /** True when the older file straight in the data folder still holds this record. */
    private boolean legacyHeld(String file) {
        // Each record's older file name, straight in the data folder. Other files have none.
        String legacy = HEAL_FILE.equals(file) ? "pelnolor_heal_clock"
                : SPAWN_FILE.equals(file) ? "pelnolor_spawn_grants" : null;
        return legacy != null && new File(dataDir(), legacy + ".dat").isFile();
    }

    private File dataDir() {
        return new File(worldDir, "data");
    }

    private Map<String, byte[]> liveWorldData() {
        Map<String, byte[]> files = diskWorldData();
        MinecraftServer server = Trmt.runningServer();
        ServerLevel overworld = server == null ? null : server.overworld();
        if (overworld != null) {
            HealClockData clock = SavedDataFiles.find(overworld, HealClockData.TYPE,
                    "pelnolor_heal_clock", HealClockData::read);
            if (clock != null) {
                put(files, HEAL_FILE, clock.save(new CompoundTag()));
            }
            SpawnGrantData grants = SavedDataFiles.find(overworld, SpawnGrantData.TYPE,
                    "pelnolor_spawn_grants", SpawnGrantData::read);
            if (grants != null) {
                put(files, SPAWN_FILE, grants.save(new CompoundTag()));
            }
        }
        return files;
    }

    private static void put(Map<String, byte[]> files, String file, CompoundTag data) {
        if (data == null) {
            return;
        }
        try {
            CompoundTag root = new CompoundTag();
            // Written the way a saved data file is: the record under "data", with the game's data
            // version.
            root.put("data", data);
            root.putInt("DataVersion", SharedConstants.getCurrentVersion().dataVersion().version());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            NbtIo.writeCompressed(root, bytes);
            files.put(file, bytes.toByteArray());
        } catch (IOException e) {
            // A memory stream does not throw.
        }
    }

    private Map<String, byte[]> diskWorldData() {
        // Sorted by name. Older files are keyed by their bare name, files in this mod's folder as
        // "pelnolor/name".
        Map<String, byte[]> files = new TreeMap<>();
        String[] names = dataDir().list();
        if (names == null) {
            return files;
        }
        // The older files, straight in the data folder.
        for (String name : names) {
            // This mod's own folder has the same prefix but no ".dat", so it is not read as a
            // file.
            if (name.startsWith(DATA_PREFIX) && name.endsWith(".dat")) {
                byte[] bytes = bytes(new File(dataDir(), name));
                if (bytes != null) {
                    files.put(name, bytes);
                }
            }
        }
        // This mod's own folder under the data folder.
        String[] own = new File(dataDir(), DATA_PREFIX).list();
        if (own == null) {
            return files;
        }
        for (String name : own) {
            if (name.endsWith(".dat")) {
                byte[] bytes = bytes(new File(new File(dataDir(), DATA_PREFIX), name));
                if (bytes != null) {
                    files.put(DATA_PREFIX + "/" + name, bytes);
                }
            }
        }
        return files;
    }

    /**
     * Put this mod's world data back where it is missing, from the newest kept backup. A
     * file already present is left alone.
     *
     * @return true when the heal clock was put back.
     */
    private boolean restoreMissingWorldData() {
        boolean anyHealClock = false;
        for (WearBackupSet.Backup backup : listing) {
            WearArchive.Opened opened = null;
            try {
                // Only the first backup in the listing is used. The return below ends the loop
                // after it, and a failure to read it ends the attempt.
                opened = WearArchive.open(new File(new File(home, "backups"), backup.name));
                for (Map.Entry<String, byte[]> file : opened.data().entrySet()) {
                    File onDisk = new File(dataDir(), file.getKey());
                    // A file already there, or held by its older file, is left alone, as is
                    // anything outside this mod's data.
                    if (onDisk.exists() || legacyHeld(file.getKey())
                            || !file.getKey().startsWith(DATA_PREFIX)) {
                        continue;
                    }
                    byte[] data = file.getValue();
                    if (file.getKey().equals(HEAL_FILE)) {
                        // The heal clock goes back without its last reading.
                        data = forgetLastReading(data);
                    }
                    WearMirror.writeWhole(onDisk, data);
                    if (file.getKey().equals(HEAL_FILE)) {
                        anyHealClock = true;
                        // Remembered for the notice, and the reason the caller treats the world as
                        // having lost everything.
                        dataFrom = backup.name;
                    }
                    Trmt.LOG.info("Wear backups: {} was missing and was put back from {}.",
                            file.getKey(), backup.name);
                }
                return anyHealClock;
            } catch (IOException e) {
                Trmt.error("Wear backups: could not put this mod's world data back from "
                        + backup.name, e);
                break;
            } finally {
                close(opened);
            }
        }
        return anyHealClock;
    }

    /** Clears the heal clock's last reading ("seen"). */
    private static byte[] forgetLastReading(byte[] compressed) throws IOException {
        CompoundTag root = NbtIo.readCompressed(new ByteArrayInputStream(compressed),
                NbtAccounter.unlimitedHeap());
        CompoundTag data = root.getCompoundOrEmpty("data");
        // -1 stands for no reading. A missing data tag is made here and put back.
        data.putLong("seen", -1L);
        root.put("data", data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NbtIo.writeCompressed(root, out);
        return out.toByteArray();
    }

    // The region files.

    /**
     * Reads the wear out of one region file at a time, straight from the disk, keeping the
     * last file read.
     */
    static final class RegionReader {
        private String path;
        private Map<Integer, WearSeed.Found> chunks = Collections.emptyMap();

        WearSeed.Found read(File world, WearMirror.Spot spot) {
            File region = new File(spot.dimension.isEmpty() ? world : new File(world, spot.dimension),
                    "region");
            // The shift floors for negative coordinates too. Chunk -1 is in region -1 and chunk 33
            // in region 1, which matches the r.X.Z.mca names that REGION_FILE reads.
            File file = new File(region, "r." + (spot.chunkX >> 5) + "." + (spot.chunkZ >> 5) + ".mca");
            // Only the last region file is kept. Spots from one region in a row read the file
            // once; a spot from another region replaces the map.
            if (!file.getPath().equals(path)) {
                path = file.getPath();
                chunks = new HashMap<>();
                for (WearSeed.Found found : WearSeed.readAll(bytes(file), "PelnoLorErosion")) {
                    chunks.put(found.index, found);
                }
            }
            // Looked up by the same index the region's entries are keyed by. Null when the region
            // file has no entry for the chunk.
            return chunks.get(spot.index());
        }
    }

    // Helpers.

    static WearMirror.Spot spotOf(Identifier level, int x, int z) {
        return new WearMirror.Spot(folderOf(level), x, z);
    }

    /** Where a level's part of a world is kept: the overworld in the world's own folder. */
    static String folderOf(Identifier level) {
        String name = level.toString();
        // The vanilla dimensions keep their usual folders. Any other level goes under dimensions,
        // e.g. "mymod:deep" becomes "dimensions/mymod/deep".
        if ("minecraft:overworld".equals(name)) {
            return "";
        }
        if ("minecraft:the_nether".equals(name)) {
            return "DIM-1";
        }
        if ("minecraft:the_end".equals(name)) {
            return "DIM1";
        }
        return "dimensions/" + level.getNamespace() + "/" + level.getPath();
    }

    private static ServerLevel worldOf(String folder) {
        MinecraftServer server = Trmt.runningServer();
        if (server == null) {
            return null;
        }
        for (ServerLevel level : server.getAllLevels()) {
            if (folderOf(level.dimension().identifier()).equals(folder)) {
                return level;
            }
        }
        return null;
    }

    /** The overworld's clock from the running server, or the one read last. */
    private static volatile long lastGameTime;

    private static long overworldTicks() {
        MinecraftServer server = Trmt.runningServer();
        ServerLevel overworld = server == null ? null : server.overworld();
        if (overworld != null) {
            // The clock read last is kept for calls made when no overworld is running.
            lastGameTime = overworld.getGameTime();
        }
        return lastGameTime;
    }

    private static long stampOf(CompoundTag root) {
        // 0 when the chunk has no LastUpdate.
        return root.getLongOr("LastUpdate", 0L);
    }

    /**
     * Speak to the command's source, or, when there is none, to every player of an
     * integrated server.
     */
    final void say(CommandSourceStack who, ChatFormatting colour, String text) {
        if (who != null) {
            who.sendSuccess(() -> Component.literal(colour + text), false);
            return;
        }
        MinecraftServer server = Trmt.runningServer();
        // With no command source, only the players of an integrated server hear it.
        if (dedicated || server == null || server.getPlayerList() == null) {
            return;
        }
        for (Object o : server.getPlayerList().getPlayers()) {
            if (o instanceof ServerPlayer) {
                ((ServerPlayer) o).sendSystemMessage(Component.literal(colour + text));
            }
        }
    }

    private static String reasonWords(String reason) {
        if ("update".equals(reason)) {
            return "before a mod update";
        }
        if ("command".equals(reason)) {
            return "before a command that clears wear";
        }
        if ("restore".equals(reason)) {
            return "before a restore";
        }
        return "on the schedule";
    }

    private static String hours(long seconds) {
        // Whole hours read as hours. For example, 7200 gives "2 hours" and 5400 gives "5400
        // seconds".
        if (seconds % 3600L == 0L) {
            return seconds / 3600L + (seconds == 3600L ? " hour" : " hours");
        }
        return seconds + " seconds";
    }

    /** Sizes the way the status reads them: bytes, kilobytes, megabytes. */
    public static String size(long bytes) {
        if (bytes < 1024L) {
            return bytes + " bytes";
        }
        if (bytes < 1024L * 1024L) {
            // Rounded to the nearest KB. For example, 1536 bytes gives 2 KB and 1500 gives 1 KB.
            return (bytes + 512L) / 1024L + " KB";
        }
        // Locale.ROOT keeps the decimal point a point. For example, 1572864 bytes gives "1.5 MB".
        return String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024.0));
    }

    private static String text(File file) {
        byte[] bytes = bytes(file);
        try {
            return bytes == null ? null : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private static byte[] bytes(File file) {
        // Null for a file that is missing or cannot be read.
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private static void close(WearArchive.Opened opened) {
        if (opened != null) {
            opened.close();
        }
    }

    private static boolean development() {
        return UpdateNotice.development();
    }
}
