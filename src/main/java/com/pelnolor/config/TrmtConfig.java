/*
 * Holds the mod's settings in static volatile fields and in a map of per-family settings, filled
 * from one ConfigFile. load opens the file and calls reread, which calls read: read declares every
 * setting through settings, lets Presets.applyChosen move settings to any newly chosen rung,
 * declares again when something moved, and reports that so the file is saved. While
 * ClientSettingsHeld reports settings held, readHeld runs read a second time inside a window that
 * writes the server-held values in. load, reread, readHeld and save are synchronized on the class,
 * and the family map has a lock of its own.
 */
package com.pelnolor.config;

import com.pelnolor.client.settings.SettingsKeys;
import com.pelnolor.erosion.CostCurve;
import com.pelnolor.original.OriginalChunk;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.MobWear;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings file, {@code config/pelnolor.cfg}, and the settings read from
 * it. {@link #load} reads the file, writing it with every setting's default and
 * comment when it is missing or lacks some; the fields below then hold what it
 * says.
 * <p>
 * The fields start at the defaults: the declarations are read once against an
 * empty file when the class loads, so nothing declares a default twice.
 */
public final class TrmtConfig {

    public static volatile boolean enabled;
    public static volatile boolean groundWearsAway;
    public static volatile boolean erodeFromLeashedMobs;
    public static volatile boolean trampleLeaves;
    public static volatile boolean trampleVegetation;
    public static volatile boolean wearBackups;
    public static volatile boolean reinforceEnabled;
    public static volatile boolean probeLines;
    public static volatile boolean questbook;
    public static volatile boolean gtnhEnhanced;
    public static volatile boolean optionsButton;
    public static volatile boolean settleOnWornGround;
    public static volatile int minY;
    public static volatile int maxY;
    public static volatile int wearBackupHours;
    public static volatile int wearBackupsKept;
    public static volatile int wearBackupDiskMb;
    public static volatile int reinforceMaxLevel;
    public static volatile int tamperCooldownTicks;
    public static volatile int chunkTamperDefaultReach;
    public static volatile int chunkTamperMaxReach;
    public static volatile int chunkTamperMaxSteps;
    public static volatile float leavesDropChance;
    public static volatile float vegetationDropChance;
    public static volatile float desirePathHighlight;
    public static volatile float[] reinforceCeiling;
    public static volatile double wearDecayPerDay;
    public static volatile double healingRate;
    public static volatile double globalSpeed;
    public static volatile double reinforceWearFactor;
    /** Which settings screen opens: "own" or "other". */
    public static volatile String settingsScreen;
    /**
     * Private, with a range of 0 to 64; other code learns only whether it is above zero, through
     * overlayVisible.
     */
    private static volatile int overlayDistanceChunks;

    /** The settings read as floats, as {@code category.key}. */
    private static final Set<String> FLOATS = ConcurrentHashMap.newKeySet();
    /** Every family's live settings; each keeps its object across reloads. */
    private static final Map<SurfaceFamily, FamilySettings> FAMILIES = new EnumMap<>(SurfaceFamily.class);

    /**
     * Null until load runs. reread and save do nothing while it is null, and folder falls back to
     * a relative config folder.
     */
    private static volatile ConfigFile config;

    /** The note a setting that rebuilds the wear pictures carries. */
    private static final String RELOADS = " Takes effect on a resource reload.";

    static {
        // Besides setting the fields, this first pass fills FAMILIES with each family's shipped
        // object and fills FLOATS, so family and isFloat answer before any file is loaded.
        settings(new ConfigFile(new File("")));
    }

    private TrmtConfig() {
    }

    /** Reads the file, writing it back when it is missing or lacks a setting, and applies it. */
    public static synchronized void load(File file) {
        // Each load replaces the whole ConfigFile, and later rereads and saves act on this one.
        config = new ConfigFile(file);
        reread();
        // The declarations add any missing setting with its default and comment, which marks the
        // file changed. A missing or partial file is therefore written out whole even when no
        // preset moved.
        if (config.changed()) {
            config.save();
        }
    }

    /**
     * Applies the loaded file again, as it now stands in memory; during a visit, then as this game is held to it
     * ({@link #readHeld}).
     */
    public static synchronized void reread() {
        // Taken once into a local, so that both reads below work on the same ConfigFile.
        ConfigFile c = config;
        if (c == null) {
            return;
        }
        // read reports whether a chosen rung moved settings. The file is saved then, so the moved
        // figures and the new LastApplied entries are kept.
        if (read(c)) {
            c.save();
        }
        // This second read happens after the file's own values were read and saved. Until the next
        // reread, the fields keep what the server holds this game to, even after the window puts
        // the player's own values back in the file.
        if (ClientSettingsHeld.held()) {
            readHeld(() -> read(c));
        }
    }

    /**
     * Runs {@code read} with the settings as this game is held to them: during a visit the values the server holds
     * this player to are written in, with a held quality rung's figures, and the player's own are put back after, so
     * the file keeps them.
     */
    public static synchronized void readHeld(Runnable read) {
        // Uses the static config, not the copy taken in reread. Close runs in the finally, so the
        // player's values are put back even when the read throws.
        ClientSettingsHeld.Window held = ClientSettingsHeld.open(config);
        try {
            if (held != null) {
                // Applies the rungs once more with the held values written in. A rung the server
                // holds then moves the settings still at the last rung's figures before read.run
                // reads them.
                Presets.applyChosen(config);
            }
            read.run();
        } finally {
            ClientSettingsHeld.close(held);
        }
    }

    /** Reads the settings into the mod; whether a chosen rung moved any. */
    private static boolean read(ConfigFile c) {
        // Must come before applyChosen, because applyChosen looks up the presets and
        // presets.remembered settings and each target setting's category, and these exist only
        // once declared.
        settings(c);
        // For example, with quality chosen as high and last applied as default, a wearGradations
        // still at 48 moves to 64. A value already changed by hand stays as it is.
        boolean moved = Presets.applyChosen(c);
        if (moved) {
            // Declares and reads again so that the fields take the figures applyChosen has just
            // written.
            settings(c);
        }
        c.setCategoryComment("conversion", "Turning the original The Roads More Travelled's blocks into this mod's worn ground.");
        // These two settings go straight into OriginalChunk's static fields rather than into
        // fields of this class.
        OriginalChunk.enabled = c.getBoolean("enabled", "conversion", true,
                "Whether the original mod's worn blocks in a chunk are turned into plain blocks worn by this mod when the chunk loads.");
        OriginalChunk.dirtBecomesGrass = c.getBoolean("dirtBecomesGrass", "conversion", true,
                "Whether the original's worn dirt is taken as grass worn down to earth, so it heals back into grass; off, it heals into plain dirt.");
        // Both run on the same ConfigFile after the presets have been applied, FaithfulProfile
        // last, so each sees the moved figures.
        ClientSettingsBook.read(c);
        FaithfulProfile.apply(c);
        return moved;
    }

    /** The loaded file, or null before {@link #load}. */
    public static ConfigFile raw() {
        return config;
    }

    public static synchronized void save() {
        // Before load there is nothing to write, and the call does nothing.
        if (config != null) {
            config.save();
        }
    }

    /** The game's config folder, where the settings file lies. */
    public static File folder() {
        ConfigFile c = config;
        // The absolute path is taken first, so a file given by a bare relative name still has a
        // parent folder.
        return c == null ? new File("config") : c.getConfigFile().getAbsoluteFile().getParentFile();
    }

    /** Whether the setting was declared by {@link #declareFloat}. */
    public static boolean isFloat(String category, String key) {
        // FLOATS is only ever added to and never cleared. A float declared on any earlier reading
        // still counts.
        return FLOATS.contains(category + "." + key);
    }

    /** Declares a number read as a float and reads it. */
    public static float declareFloat(ConfigFile config, String category, String name, float def, float min, float max,
                                     String comment) {
        // The name is recorded before reading, so isFloat answers true for this setting even when
        // reading it fails.
        FLOATS.add(category + "." + name);
        return config.getFloat(name, category, def, min, max, comment);
    }

    /** A divisor that is never zero or below: the smallest positive number stands for those. */
    public static double positive(double value) {
        // Any value that is not above zero, NaN included since the comparison fails for it,
        // becomes Double.MIN_NORMAL, about 2.2e-308. Dividing by the result never divides by zero.
        return value > 0.0 ? value : Double.MIN_NORMAL;
    }

    /** A family's live settings, or null for none. */
    public static FamilySettings family(SurfaceFamily family) {
        synchronized (FAMILIES) {
            // Shares the lock that families holds while it writes. The object handed out is the
            // one kept across reloads, so a caller holding it sees later readings.
            return family == null ? null : FAMILIES.get(family);
        }
    }

    /** Whether worn ground is drawn on far terrain. */
    public static boolean overlayVisible() {
        return overlayDistanceChunks > 0;
    }

    private static double number(ConfigFile c, String category, String key, double def, double min, double max,
                                 String comment) {
        // Declares a double with its range, then turns the setting into a number through
        // ConfigFile.number, with the default passed along.
        return ConfigFile.number(c.get(category, key, def, comment, min, max), def);
    }

    private static String chooser(ConfigFile c, String category, String key, String def, String comment) {
        // The words allowed are those SettingsKeys lists for this category.key.
        // Presets.applyChosen checks a chosen rung against these same valid values.
        return c.getString(key, category, def, comment,
                SettingsKeys.CHOOSERS.get(SettingsKeys.chooser(category + "." + key)).toArray(new String[0]));
    }

    /** Declares every setting of the mod's own headings and reads them into the fields. */
    private static void settings(ConfigFile c) {
        // Presets are declared first. applyChosen, which runs after this method, needs the presets
        // and presets.remembered headings, and the later headings declare the targets its rung
        // figures name.
        presets(c);
        client(c);
        general(c);
        healing(c);
        multipliers(c);
        trampling(c);
        c.setCategoryComment("surfaces", "Which blocks count as surfaces, and how many get worn pictures of their own.");
        // The default is the default quality rung's fourth figure, 32. Like the other settings
        // Presets.figures writes, it is declared here but not kept in a field.
        c.getInt("maxTexturedSurfaces", "surfaces", Presets.quality("default")[3], 0, 4096,
                "How many kinds of surface get worn pictures drawn from their own texture; the rest share their family's."
                        + RELOADS);
        c.get("surfaces", "exclude", new String[0],
                "Blocks that never wear, one a line, as modid:name.");
        reinforce(c);
        families(c);
        c.setCategoryComment("integration", "What this mod adds to other mods.");
        questbook = c.getBoolean("questbook", "integration", true,
                "Whether this mod's quest chapter is written for FTB Quests, in GTNH-enhanced mode.");
        gtnhEnhanced = c.getBoolean("gtnhEnhanced", "integration", false,
                "Whether the pack is played in GTNH-enhanced mode, which writes the quest chapter.");
    }

    private static void presets(ConfigFile c) {
        c.setCategoryComment("presets", "Pick a rung and the settings it stands for move to its figures; custom leaves them "
                + "as they are. Quality sets the wear pictures; wear, healing, phases and depth set every surface's "
                + "thresholds, heal days, stages and sinking.");
        chooser(c, "presets", "quality", "default", "How finely worn ground is drawn, against memory and time.");
        chooser(c, "presets", "wear", "default", "How quickly ground wears: every surface's thresholds.");
        chooser(c, "presets", "healing", "default", "How quickly worn ground heals: every surface's heal days.");
        chooser(c, "presets", "phases", "default", "How many worn stages each surface passes through.");
        chooser(c, "presets", "depth", "default", "How deep worn paths sink.");
        c.setCategoryComment("presets.remembered", "Your own figures for each preset, kept for when you go back to them, "
                + "and the rung last applied.");
        for (String axis : new String[]{"quality", "wear", "healing", "phases", "depth"}) {
            // Both start empty. applyChosen reads an empty LastApplied as the default rung, so a
            // new file moves nothing until a different rung is chosen.
            c.get("presets.remembered", axis + "Custom", "", "quality".equals(axis)
                    ? "Your own quality figures: gradations, rotations, most wear sprites, most textured surfaces and "
                    + "per-surface textures (1 or 0), separated by ','."
                    : "Your own " + axis + " figures, family=figures separated by ';'.", ConfigFile.Type.STRING);
            c.get("presets.remembered", axis + "LastApplied", "", "The " + axis + " rung last applied.",
                    ConfigFile.Type.STRING);
        }
    }

    private static void client(ConfigFile c) {
        // The default quality rung is 48 gradations, 4 rotations, 1024 sprites, 32 textured
        // surfaces and per-surface textures on. The ranges of 16 to 80 and 1 to 4 span the figures
        // from potato to ultra.
        int[] quality = Presets.quality("default");
        c.setCategoryComment("client", "How this game draws worn ground and its screens. A server may hold these to its own.");
        // Kept in a field with the word as written, restricted to the words the chooser lists.
        settingsScreen = chooser(c, "client", "settingsScreen", "own",
                "Which settings screen opens: own, this mod's, or other, Cloth Config's when it is installed.");
        optionsButton = c.getBoolean("optionsButton", "client", true,
                "Whether the game's options screen carries a button to these settings.");
        probeLines = c.getBoolean("probeLines", "client", true,
                "Whether The One Probe shows the wear of the ground you look at.");
        overlayDistanceChunks = c.getInt("overlayDistanceChunks", "client", 32, 0, 64,
                "How far, in chunks, worn ground is drawn on far terrain (Distant Horizons); 0 draws none.");
        // These four client settings carry the keys Presets.figures writes for the quality axis.
        // They are declared and defaulted here but not read into fields.
        c.getInt("wearGradations", "client", quality[0], 16, 80, "How many shades of wear the pictures step through."
                + RELOADS);
        c.getInt("wearRotations", "client", quality[1], 1, 4, "How many turns of each worn picture are drawn." + RELOADS);
        c.getInt("maxWearSprites", "client", quality[2], 0, 65536, "The most worn pictures kept." + RELOADS);
        c.getBoolean("perSurfaceTextures", "client", quality[4] != 0,
                "Whether surfaces get worn pictures drawn from their own textures." + RELOADS);
        c.get("client", "innerLayerTextures", new String[0],
                "Pictures shown beneath a surface's worn face, one pair a line: the surface's texture, then the layer's."
                        + RELOADS);
        c.getBoolean("seeThroughInnerLayers", "client", true, "Whether the inner layer shows through holes worn in a face."
                + RELOADS);
        c.getBoolean("animateInnerLayers", "client", true, "Whether animated inner layers move." + RELOADS);
        c.getInt("innerLayerAnimationBudgetMb", "client", 64, 0, 1024,
                "The most memory, in MB, animated inner layers may take.");
        c.getInt("innerLayerUploadsPerTick", "client", 8, 0, 256, "The most animated inner layers updated a tick.");
        c.getBoolean("wearNeverStepsBack", "client", false,
                "Whether a sinking square's picture never turns lighter than the stage before it.");
        c.get("client", "wearCarriesWithDepth", 0.5, "How much of a square's wear its picture keeps as it sinks.", 0.0, 1.0);
        settleOnWornGround = c.getBoolean("settleOnWornGround", "client", true,
                "Whether blocks standing on sunk ground are drawn sunk with it. The server's own rules carry this.");
        c.get("client", "desirePathColor", "#AA44CC", "The colour worn paths are tinted, as #RRGGBB.", ConfigFile.Type.STRING);
        // Declared as a float, so isFloat reports it and the value is held as a float rather than
        // a double.
        desirePathHighlight = declareFloat(c, "client", "desirePathHighlight", 0.0F, 0.0F, 1.0F,
                "How strongly worn paths are tinted with desirePathColor; 0 leaves them untinted.");
    }

    private static void general(ConfigFile c) {
        c.setCategoryComment("general", "Whether and where ground wears, and how fast.");
        enabled = c.getBoolean("enabled", "general", true, "Whether ground wears at all. Off, nothing new wears, gives way "
                + "or is drawn.");
        globalSpeed = number(c, "general", "globalSpeed", 1.0, 0.0, 100.0,
                "How fast wear and healing both run: 2 is twice as fast.");
        // Declared only; its value is not kept in a field here.
        number(c, "general", "erosionSpeed", 1.0, 0.0, 100.0, "How fast ground wears, on top of globalSpeed.");
        groundWearsAway = c.getBoolean("groundWearsAway", "general", false,
                "Whether ground worn well past the end of its chain gives way and is gone. This removes real blocks.");
        minY = c.getInt("minY", "general", -64, -2048, 2048, "The lowest height at which ground wears.");
        maxY = c.getInt("maxY", "general", 320, -2048, 2048, "The highest height at which ground wears.");
        c.get("general", "dimensionList", new String[0],
                "The dimensions ground wears in, one id a line, as minecraft:overworld; empty, every dimension.");
        // The words the setting allows come from SettingsKeys. Only the default, real, is fixed
        // here.
        chooser(c, "general", "physicalDecay", "real", "real: sunk ground is as low as it looks, and what stands on it "
                + "sinks too; visual: it only looks sunk; off: nothing sinks.");
        c.getBoolean("hideWearUnderBlocks", "general", true, "Whether wear under a block set on it is hidden.");
        c.getBoolean("flattenWearUnderBlocks", "general", false,
                "Whether sunk ground under a block set on it is drawn flat.");
        c.getBoolean("grassWearsThroughToDirt", "general", true, "Whether grass worn to its end goes on as dirt.");
        c.getBoolean("wearThroughToOtherSurfaces", "general", true,
                "Whether surfaces other than grass go on wearing as the families their wearsThroughTo names.");
        chooser(c, "general", "updateNotice", "operators", "Who is told of a newer build at join.");
        chooser(c, "general", "updateNoticeReleases", "relevant", "Which newer builds are told of.");
        wearBackups = c.getBoolean("wearBackups", "general", true, "Whether the world's wear is backed up as you play.");
        wearBackupHours = c.getInt("wearBackupHours", "general", 6, 1, 168, "Hours of play between wear backups.");
        wearBackupsKept = c.getInt("wearBackupsKept", "general", 5, 1, 100, "How many wear backups are kept.");
        wearBackupDiskMb = c.getInt("wearBackupDiskMb", "general", 256, 1, 65536,
                "The most disk, in MB, the wear backups may take.");
        tamperCooldownTicks = c.getInt("tamperCooldownTicks", "general", 10, 0, 100,
                "Ticks a tamper rests after each use before it works again.");
        chunkTamperDefaultReach = c.getInt("chunkTamperDefaultReach", "general", 0, 0, 8,
                "How many chunks around your own a chunk tamper mends; 0 mends only the chunk you are in.");
        chunkTamperMaxReach = c.getInt("chunkTamperMaxReach", "general", 2, 0, 8,
                "How many chunks around your own a chunk tamper mends when swung sneaking, and the most it ever reaches.");
        chunkTamperMaxSteps = c.getInt("chunkTamperMaxSteps", "general", 64, 1, 100,
                "The most worn stages one use of a chunk tamper mends.");
    }

    private static void healing(ConfigFile c) {
        c.setCategoryComment("healing", "How worn ground heals when it is left alone.");
        c.getBoolean("enabled", "healing", true, "Whether worn ground heals.");
        c.getBoolean("pauseWhenEmpty", "healing", true, "Whether healing waits while nobody is online.");
        healingRate = number(c, "healing", "healingRate", 1.0, 0.0, 100.0, "How fast worn ground heals: 2 is twice as fast.");
        wearDecayPerDay = number(c, "healing", "wearDecayPerDay", 0.05, 0.0, 1.0,
                "The share of its wear a square loses each in-game day it is left alone.");
    }

    private static void multipliers(ConfigFile c) {
        String m = "multipliers";
        c.setCategoryComment(m, "Who wears ground, and how much each step counts.");
        c.getBoolean("fromPlayers", m, true, "Whether players wear ground.");
        erodeFromLeashedMobs = c.getBoolean("fromLeashedMobs", m, true, "Whether mobs on a lead wear ground.");
        c.getBoolean("fromHostileMobs", m, true, "Whether hostile mobs wear ground.");
        c.getBoolean("fromPassiveMobs", m, true, "Whether passive mobs wear ground.");
        c.getBoolean("fromVillagers", m, true, "Whether villagers wear ground.");
        c.getBoolean("fromCustom", m, true, "Whether the mobs list sets the wear of the mobs it names.");
        number(c, m, "player", 1.0, 0.0, 100.0, "How much a player's step on foot wears.");
        number(c, m, "mounted", 2.0, 0.0, 100.0, "How many times over a step counts when riding.");
        number(c, m, "leashed", 1.5, 0.0, 100.0, "How many times over a step counts for a mob on a lead.");
        number(c, m, "hostile", MobWear.HOSTILE_DEFAULT, 0.0, 100.0, "How much a hostile mob's step wears.");
        number(c, m, "passive", MobWear.PASSIVE_DEFAULT, 0.0, 100.0, "How much a passive mob's step wears.");
        number(c, m, "villager", MobWear.VILLAGER_DEFAULT, 0.0, 100.0, "How much a villager's step wears.");
        c.get(m, "mobs", new String[0], "Mobs that wear by their own weight, one a line as name:weight; "
                + "a weight of 0 wears nothing, and * stands for every mob not named.");
        String[][] caps = {{"capPlayers", "playersPerChunk", "players"}, {"capHostileMobs", "hostilePerChunk", "hostile mobs"},
                {"capPassiveMobs", "passivePerChunk", "passive mobs"}, {"capVillagers", "villagersPerChunk", "villagers"},
                {"capCustom", "customPerChunk", "listed mobs"}};
        for (String[] cap : caps) {
            // The comparison is by reference, so only the first row, the players' cap, defaults to
            // off. The caps for hostile, passive, villager and listed mobs default to on.
            c.getBoolean(cap[0], m, cap != caps[0], "Whether only so many " + cap[2] + " in a chunk wear at once.");
            // Every group shares MobWear.CAP_DEFAULT as its default count, within 1 to 1024.
            c.getInt(cap[1], m, MobWear.CAP_DEFAULT, 1, 1024, "How many " + cap[2] + " in a chunk wear at once.");
        }
    }

    private static void trampling(ConfigFile c) {
        c.setCategoryComment("trampling", "Leaves and plants broken underfoot. This breaks real blocks.");
        trampleLeaves = c.getBoolean("leaves", "trampling", false, "Whether leaves underfoot are trampled.");
        trampleVegetation = c.getBoolean("vegetation", "trampling", false, "Whether plants walked through are trampled.");
        leavesDropChance = declareFloat(c, "trampling", "leavesDropChance", 0.1F, 0.0F, 1.0F,
                "Chance a trampled leaf drops what it would drop broken.");
        vegetationDropChance = declareFloat(c, "trampling", "vegetationDropChance", 0.2F, 0.0F, 1.0F,
                "Chance a trampled plant drops what it would drop broken.");
    }

    private static void reinforce(ConfigFile c) {
        c.setCategoryComment("reinforce", "Reinforced ground: slower to wear, and able to outlast explosions.");
        reinforceEnabled = c.getBoolean("enabled", "reinforce", true, "Whether ground can be reinforced.");
        reinforceMaxLevel = c.getInt("maxLevel", "reinforce", 3, 1, 7,
                "The highest level of reinforcement; ground at it survives every explosion.");
        // Up to seven levels are read, each within 0 to 1000, with 4, 6 and 8 as the defaults for
        // levels 1 to 3.
        double[] read = c.get("reinforce", "ceiling", new double[]{4.0, 6.0, 8.0},
                "The explosion each level outlasts, on top of the block's own resistance, one a line from level 1.",
                0.0, 1000.0, false, 7).getDoubleList();
        float[] ceiling = new float[read.length];
        for (int i = 0; i < read.length; i++) {
            // Clamps again after reading. NaN becomes 0, so an entry of 1500 gives 1000 and -3
            // gives 0.
            ceiling[i] = Double.isNaN(read[i]) ? 0.0F : (float) Math.max(0.0, Math.min(1000.0, read[i]));
        }
        // The array is built in full before it is assigned, so a reader on another thread sees
        // either the old array or the finished new one.
        reinforceCeiling = ceiling;
        reinforceWearFactor = number(c, "reinforce", "wearFactor", 0.25, 0.0, 10.0,
                "How much harder each level makes ground to wear: 0.25 makes level 2 take 1.5 times the wear.");
    }

    private static void families(ConfigFile c) {
        c.setCategoryComment("families", "Each surface family's wear and healing.");
        // Holds the lock across every family, so family() never sees the map while a reading is
        // halfway through it.
        synchronized (FAMILIES) {
            for (SurfaceFamily family : SurfaceFamily.values()) {
                FamilySettings shipped = FamilySettings.shipped(family);
                FamilySettings live = FAMILIES.get(family);
                // Only the first reading, at class load, stores an object. After that the stored
                // object is kept and its fields are written in place, and is never replaced.
                if (live == null) {
                    FAMILIES.put(family, shipped);
                    live = shipped;
                }
                // Only staged families get a heading of their own under families, and so only they
                // are reachable by the category.key ids that Presets.figures builds.
                if (family.staged) {
                    family(c, family, shipped, live);
                } else {
                    // Leaves and plants have no heading: each reading starts them from their shipped numbers.
                    live.thresholdMin = shipped.thresholdMin;
                    live.thresholdMax = shipped.thresholdMax;
                }
            }
        }
    }

    private static void family(ConfigFile c, SurfaceFamily family, FamilySettings shipped, FamilySettings live) {
        // Presets.figures builds its keys as families.<key>.<name>, so it reaches stages,
        // layersPerDepth, thresholdMin, thresholdMax, healDaysPerStage and maxSinkPixels under
        // this heading.
        String f = "families." + family.key();
        c.setCategoryComment(f, "How " + family.key() + " wears and heals.");
        // Defaults come from the shipped figures, which are also the default rung of each preset
        // axis. The ranges of 1 to 15 match the cap Presets keeps for phases and sinking.
        live.stages = c.getInt("stages", f, shipped.stages, 1, 15, "How many worn stages it passes through.");
        live.layersPerDepth = c.getInt("layersPerDepth", f, shipped.layersPerDepth, 1, 15,
                "How many sunk layers share out its deepest sink.");
        live.thresholdMin = declareFloat(c, f, "thresholdMin", shipped.thresholdMin, 0.0F, 1.0e6F,
                "The least wear a stage takes before it moves on.");
        live.thresholdMax = declareFloat(c, f, "thresholdMax", shipped.thresholdMax, 0.0F, 1.0e6F,
                "The most wear a stage takes before it moves on.");
        // The chooser's word is mapped to a CostCurve through its key, with the shipped curve's
        // key as the default.
        live.costCurve = CostCurve.byKey(chooser(c, f, "costCurve", shipped.costCurve.key(),
                "How the wear a stage takes rises along the chain."));
        live.maxWear = declareFloat(c, f, "maxWear", shipped.maxWear, 0.0F, 16.0F,
                "The most stages one step's wear moves a square on.");
        live.wearsThroughTo = c.get(f, "wearsThroughTo", shipped.wearsThroughTo,
                "The families it goes on wearing as once its chain ends, one a line.").getStringList();
        // The floor of 0.01 days keeps the wait above zero even at the quickest healing rung,
        // which quarters the shipped days.
        live.healDaysPerStage = number(c, f, "healDaysPerStage", shipped.healDaysPerStage, 0.01, 100000.0,
                "In-game days a worn stage waits untouched before it heals a stage.");
        c.getBoolean("healsOnlyWhenWet", f, false, "Whether it heals only while rained on.");
        number(c, f, "wetRecoverySpeed", 2.0, 0.0, 100.0, "How many times faster it heals while rained on.");
        // Capped at 15, the same ceiling the depth presets clamp to, so a deepest rung never
        // writes a value out of range.
        live.maxSinkPixels = c.getInt("maxSinkPixels", f, shipped.maxSinkPixels, 0, 15, "How many pixels it sinks at most.");
        live.wearPattern = chooser(c, f, "wearPattern", shipped.wearPattern, "The pattern its worn pictures are drawn in."
                + RELOADS);
        c.getBoolean("classicWear", f, false, "Whether its worn pictures are drawn the classic way." + RELOADS);
        number(c, f, "wearStrength", 1.0, 0.0, 1.0, "How strongly the wear pattern shows." + RELOADS);
        c.get(f, "blocks", new String[0], "Blocks that count as this family besides those found, one a line.");
        c.get(f, "resistantBlocks", new String[0], "Blocks of this family that wear slower, one a line.");
        c.get(f, "repairBlocks", new String[0], "Blocks or ores that mend it, one a line.");
    }
}
