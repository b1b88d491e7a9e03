package com.pelnolor.erosion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The core of wear backups: how backups are named and chosen, what survives the pruning, when a
 * backup is due, and the state kept between runs.
 *
 * <p>A backup's name carries when it was made and why. The schedule in play runs on game ticks,
 * while the check at start compares wall-clock millis.
 *
 * <p>In development, or when a harness property is set, test properties may shorten the interval
 * and change the quiet refill cap.
 */
public final class WearBackupSet {

    private WearBackupSet() {}

    /** The folder backups live in. */
    public static final String FOLDER = "backups";

    /** The four reasons a backup exists. The name carries the reason, the manifest names it too. */
    public static final String SCHEDULED = "scheduled";
    public static final String UPDATE = "update";
    public static final String COMMAND = "command";
    public static final String RESTORE = "restore";

    static final String[] REASONS = {SCHEDULED, UPDATE, COMMAND, RESTORE};

    /** Configured defaults: a backup every few hours, the few newest kept. */
    public static final int DEFAULT_HOURS = 6;

    public static final int DEFAULT_KEEP = 5;

    /** The default disk limit for backups, in megabytes. */
    public static final int DEFAULT_DISK_MB = 256;

    /** The most ticks the schedule waits out after world load. */
    public static final int WARM_UP_TICKS = 6000;

    /** The property giving a test interval in seconds. */
    public static final String TEST_SECONDS = "trmt.wearBackup.testSeconds";

    /** Prefix of properties that, set to true, mark a harness launch. */
    static final String HARNESS = "trmt.spike.";

    // ---------------------------------------------------------------- a backup, and how it names itself

    /** One backup, described from its manifest and its file size. */
    public static final class Backup {
        public final String name;        // wear-yyyyMMdd-HHmmss[-n]-reason.zip
        public final long made;         // epoch millis, from the manifest
        public final String reason;     // from the manifest
        public final String version;    // the running version when it was made
        public final long ticks;
        public final int chunks;
        public final long bytes;        // the file's size, for the disk budget
        public final long played;       // ticks played in the world, when it was made

        public Backup(String name, long made, String reason, String version, long ticks, int chunks, long bytes) {
            // played defaults to 0 here.
            this(name, made, reason, version, ticks, chunks, bytes, 0L);
        }

        public Backup(String name, long made, String reason, String version, long ticks, int chunks,
                      long bytes, long played) {
            this.name = name;
            this.made = made;
            this.reason = reason;
            this.version = version;
            this.ticks = ticks;
            this.chunks = chunks;
            this.bytes = bytes;
            this.played = played;
        }

        /** A copy with the given file size. */
        public Backup sized(long size) {
            return new Backup(name, made, reason, version, ticks, chunks, size, played);
        }

        /** The manifest's text. */
        public String manifest() {
            StringBuilder out = new StringBuilder();
            out.append("format=1\n");
            out.append("made=").append(made).append('\n');
            out.append("reason=").append(reason).append('\n');
            // A null version is written as empty and read back as empty, not null.
            out.append("version=").append(version == null ? "" : version).append('\n');
            out.append("ticks=").append(ticks).append('\n');
            out.append("chunks=").append(chunks).append('\n');
            out.append("played=").append(played).append('\n');
            return out.toString();
        }

        /** Reads a manifest back; null when the text is not one. */
        public static Backup fromManifest(String name, String text, long bytes) {
            java.util.Properties read = new java.util.Properties();
            try {
                // Null text is read as empty, which then fails the format check and yields null.
                read.load(new java.io.StringReader(text == null ? "" : text));
            } catch (java.io.IOException never) {
                return null; // a string cannot fail to read
            }
            // Only format exactly "1" is accepted.
            if (!"1".equals(read.getProperty("format"))) {
                return null;
            }
            try {
                // made has no usable default: a missing one parses "" and fails, so the manifest
                // is rejected. The other fields fall back to their defaults.
                return new Backup(
                        name,
                        Long.parseLong(read.getProperty("made", "")),
                        read.getProperty("reason", SCHEDULED),
                        read.getProperty("version", ""),
                        Long.parseLong(read.getProperty("ticks", "0")),
                        Integer.parseInt(read.getProperty("chunks", "0")),
                        bytes,
                        Long.parseLong(read.getProperty("played", "0")));
            } catch (NumberFormatException notOne) {
                return null;
            }
        }
    }

    /**
     * Group 1 is the UTC stamp, group 2 the optional collision number and group 3 the reason. The
     * reason must be lowercase letters only, or a name made by nameFor will not match here.
     */
    private static final Pattern NAME = Pattern.compile("wear-(\\d{8}-\\d{6})(?:-(\\d+))?-([a-z]+)\\.zip");

    /** How many played ticks the newest restore backup is kept for. */
    public static final long UNDO_KEPT_TICKS = 12096000L;

    /** The name a backup made at this moment for this reason carries; -n is appended on a collision. */
    public static String nameFor(long millis, String reason, java.util.Collection<String> taken) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. ROOT and UTC
        // make the stamp the same on every machine and in every zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String stamp = format.format(new java.util.Date(millis));
        String name = "wear-" + stamp + "-" + reason + ".zip";
        // Numbering starts at 2, so the first backup in a second carries no number and the next
        // ones get -2, -3 and so on.
        int next = 2;
        // A null taken collection skips the collision check.
        while (taken != null && taken.contains(name)) {
            name = "wear-" + stamp + "-" + next + "-" + reason + ".zip";
            next++;
        }
        return name;
    }

    /** True for a name that follows the backup naming scheme. */
    public static boolean isBackupName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /** The reason a name carries, or null for a name outside the naming scheme. */
    public static String reasonOf(String name) {
        // A null name is matched as empty, so the result is null.
        Matcher found = NAME.matcher(name == null ? "" : name);
        return found.matches() ? found.group(3) : null;
    }

    // ---------------------------------------------------------------- choosing

    /** Newest first. Ties in made go by name, descending. */
    public static List<Backup> newestFirst(java.util.Collection<Backup> backups) {
        List<Backup> out = new ArrayList<>(backups);
        Collections.sort(out, new Comparator<Backup>() {
            @Override
            public int compare(Backup a, Backup b) {
                // Compares directly rather than subtracting, so extreme millis cannot overflow the
                // result.
                if (a.made != b.made) {
                    return a.made > b.made ? -1 : 1;
                }
                // Breaking ties by name keeps the order the same from run to run.
                return b.name.compareTo(a.name);
            }
        });
        return out;
    }

    /** The newest backup. Null when there is none. */
    public static Backup newest(java.util.Collection<Backup> backups) {
        List<Backup> sorted = newestFirst(backups);
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** The backup a chosen name resolves to, or null. */
    public static Backup named(java.util.Collection<Backup> backups, String name) {
        for (Backup each : backups) {
            if (each.name.equals(name)) {
                return each;
            }
        }
        return null;
    }

    /**
     * What the pruning never deletes. The newest always stays, and so does the newest update
     * backup. The newest restore backup stays while fewer than UNDO_KEPT_TICKS have been played
     * since it was made: outside that window it is an ordinary prune candidate like any other.
     */
    public static Set<String> kept(java.util.Collection<Backup> backups, long played) {
        Set<String> out = new LinkedHashSet<>();
        List<Backup> sorted = newestFirst(backups);
        if (!sorted.isEmpty()) {
            out.add(sorted.get(0).name);
        }
        // In newest-first order the first update found is the newest one.
        for (Backup each : sorted) {
            if (UPDATE.equals(each.reason)) {
                out.add(each.name);
                break;
            }
        }
        // Only the newest restore backup is looked at. The loop breaks whether or not it is kept,
        // so an older restore backup is never kept here.
        for (Backup each : sorted) {
            if (!RESTORE.equals(each.reason)) {
                continue;
            }
            // 12096000 ticks at 20 a second is 168 hours of play. The window is measured in played
            // ticks, not wall-clock time.
            if (played - each.played < UNDO_KEPT_TICKS) {
                out.add(each.name);
            }
            break;
        }
        return out;
    }

    /**
     * The backups a prune deletes, oldest first: the oldest beyond the cap, then the oldest whose
     * deletion the disk limit still needs, never one that kept() keeps.
     */
    public static List<Backup> toPrune(java.util.Collection<Backup> backups, int keep, long limitBytes, long played) {
        List<Backup> oldestFirst = newestFirst(backups);
        // Reversed so the oldest are deleted first.
        Collections.reverse(oldestFirst);
        // Kept backups are skipped but still count toward the cap and the total, so the result can
        // stay above keep or the limit.
        Set<String> kept = kept(backups, played);
        int count = oldestFirst.size();
        long total = 0L;
        for (Backup each : oldestFirst) {
            // A negative size counts as nothing, so it cannot lift the total.
            total += Math.max(0L, each.bytes);
        }
        List<Backup> out = new ArrayList<>();
        for (Backup each : oldestFirst) {
            // A keep below 1 acts as 1. Stops only once both the cap and the disk limit hold. For
            // example, 7 backups with keep 5, all under the limit, lose their two oldest unkept
            // ones.
            if (count <= Math.max(1, keep) && total <= limitBytes) {
                break;
            }
            if (kept.contains(each.name)) {
                continue;
            }
            out.add(each);
            count--;
            total -= Math.max(0L, each.bytes);
        }
        return out;
    }

    // ---------------------------------------------------------------- the clock and the schedule

    /** True when no backup exists or the newest is over the interval old, in wall-clock millis. */
    public static boolean dueAtStart(Backup newest, long nowMillis, long intervalSeconds) {
        if (newest == null) {
            return true;
        }
        // Reaching the interval exactly counts as due. A clock set back before made gives a
        // negative age, so nothing is due.
        return nowMillis - newest.made >= intervalSeconds * 1000L;
    }

    /** True when the interval has passed on game ticks since the last backup. */
    public static boolean dueInPlay(long ticksSinceLast, long intervalSeconds) {
        // Game time runs at 20 ticks a second, so 60 seconds needs 1200 ticks.
        return ticksSinceLast >= intervalSeconds * 20L;
    }

    /** The interval to use: the test seconds when they apply, otherwise the hours. */
    public static long intervalSeconds(int hours, java.util.Map<?, ?> properties, boolean development) {
        long test = testSeconds(properties, development);
        // Hours below 1 act as 1, so 6 hours gives 21600 seconds.
        return test > 0L ? test : Math.max(1, hours) * 3600L;
    }

    /**
     * The test seconds, or 0 when they do not apply: absent, unparsable, non-positive, or offered
     * outside development with no harness property set. The gate errs the safe way, an untestable
     * schedule, never a runaway one.
     */
    public static long testSeconds(java.util.Map<?, ?> properties, boolean development) {
        if (properties == null) {
            return 0L;
        }
        // The gate comes before any lookup, so a stray test property on a normal launch has no
        // effect.
        if (!development && !harness(properties)) {
            return 0L;
        }
        Object given = properties.get(TEST_SECONDS);
        if (given == null) {
            return 0L;
        }
        try {
            long seconds = Long.parseLong(given.toString().trim());
            return seconds > 0L ? seconds : 0L;
        } catch (NumberFormatException notOne) {
            return 0L;
        }
    }

    /** The property giving a test quiet-most cap, gated exactly like the test seconds. */
    public static final String TEST_QUIET = "trmt.wearBackup.testQuietMost";

    /**
     * The most chunks refilled quietly: the test cap when it applies and is not negative,
     * otherwise WearLoss.QUIET_MOST.
     */
    public static int quietMost(java.util.Map<?, ?> properties, boolean development) {
        if (properties == null || (!development && !harness(properties))) {
            return WearLoss.QUIET_MOST;
        }
        Object given = properties.get(TEST_QUIET);
        if (given == null) {
            return WearLoss.QUIET_MOST;
        }
        try {
            int most = Integer.parseInt(given.toString().trim());
            // Zero is allowed and turns quiet refills off. A negative value falls back to the
            // default.
            return most >= 0 ? most : WearLoss.QUIET_MOST;
        } catch (NumberFormatException notOne) {
            return WearLoss.QUIET_MOST;
        }
    }

    /** The wait out world warm-up, in ticks, capped by the interval so a tiny test interval fires on time. */
    public static long warmUpTicks(long intervalSeconds) {
        // 6000 ticks is five minutes. A 60-second test interval waits only 1200 ticks.
        return Math.min(WARM_UP_TICKS, intervalSeconds * 20L);
    }

    private static boolean harness(java.util.Map<?, ?> properties) {
        for (java.util.Map.Entry<?, ?> each : properties.entrySet()) {
            // String.valueOf keeps null keys or values from throwing. Any letter case of true
            // marks a harness launch.
            if (String.valueOf(each.getKey()).startsWith(HARNESS)
                    && "true".equalsIgnoreCase(String.valueOf(each.getValue()))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- the state file

    /** What is remembered between runs. */
    public static final class State {
        public String version = "";     // the running version, as of last run
        /**
         * -1 stands for no saved value, and from() falls back to it.
         */
        public long saved = -1L;
        public long played;             // the game clock's last known reading, whole ticks
        public boolean seedPending;
        public boolean dontAsk;
        public String notice = "";
        public final Set<String> told = new LinkedHashSet<>();

        public String text() {
            StringBuilder out = new StringBuilder();
            java.util.Properties props = new java.util.Properties();
            props.setProperty("version", version);
            props.setProperty("saved", Long.toString(saved));
            props.setProperty("played", Long.toString(played));
            props.setProperty("dontAsk", Boolean.toString(dontAsk));
            props.setProperty("seed", seedPending ? "pending" : "done");
            props.setProperty("notice", notice);
            // Read back by splitting on commas, so an entry must not contain one.
            StringBuilder names = new StringBuilder();
            for (String name : told) {
                if (names.length() > 0) {
                    names.append(',');
                }
                names.append(name);
            }
            props.setProperty("told", names.toString());
            java.io.StringWriter written = new java.io.StringWriter();
            try {
                // The header must keep starting with "# TRMT", or the filter below drops it along
                // with the date line.
                props.store(written, " TRMT: Reimagined's wear backups"); // a string writes, it cannot throw
            } catch (java.io.IOException never) {
                throw new IllegalStateException(never);
            }
            // store writes a date comment line. Every comment line but the header is dropped, so
            // the same state always gives the same text.
            for (String line : written.toString().split("\r?\n")) {
                if (!line.startsWith("#") || line.startsWith("# TRMT")) {
                    out.append(line).append('\n');
                }
            }
            return out.toString();
        }

        /** Reads the file back; a missing or damaged one yields a State with no memory in it. */
        public static State from(String text) {
            State out = new State();
            if (text == null) {
                return out;
            }
            java.util.Properties props = new java.util.Properties();
            try {
                props.load(new java.io.StringReader(text));
            } catch (java.io.IOException never) {
                return out;
            }
            out.version = props.getProperty("version", "");
            try {
                // A bad number in either field leaves saved at -1 and played at 0, because the
                // parse stops at the first failure.
                out.saved = Long.parseLong(props.getProperty("saved", "-1"));
                out.played = Long.parseLong(props.getProperty("played", "0"));
            } catch (NumberFormatException notOne) {
                out.saved = -1L;
            }
            out.dontAsk = "true".equalsIgnoreCase(props.getProperty("dontAsk", "false"));
            out.seedPending = "pending".equals(props.getProperty("seed", "done"));
            out.notice = props.getProperty("notice", "");
            // An empty told value splits into one empty entry, which is skipped.
            for (String name : props.getProperty("told", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    out.told.add(name.trim());
                }
            }
            return out;
        }
    }

    /**
     * 0 when there is no last version or it equals the running one, -1 when the running version
     * is older than the last, 1 when it is newer or the two cannot be compared.
     */
    public static int versionChange(String last, String running) {
        // An empty or blank last version means a first run, which counts as no change.
        if (last == null || last.trim().isEmpty() || last.equals(running)) {
            return 0;
        }
        try {
            // A positive compare means the last version is greater, so the running one is older.
            return com.pelnolor.util.UpdateCheck.compare(last, running) > 0 ? -1 : 1;
        } catch (IllegalArgumentException notAVersion) {
            return 1;
        }
    }

}
