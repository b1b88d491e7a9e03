package com.pelnolor.config;

import com.pelnolor.erosion.CostCurve;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.original.FaithfulChains;
import com.pelnolor.original.FaithfulHeal;
import com.pelnolor.original.FaithfulWear;
import com.pelnolor.original.OriginalSettings;
import com.pelnolor.original.Vegetation;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Faithful Mode: the original's rules and numbers for grass, dirt, sand,
 * leaves and plants, held under the {@code faithful} heading.
 * <p>
 * The switch is {@code presets.faithful}. On, the owned surfaces run by the
 * heading's values; off, the heading changes nothing and the mod's own
 * settings answer.
 */
public final class FaithfulProfile {

    /** The heading the original's settings are declared under. */
    public static final String CATEGORY = "faithful";

    /** The switch's key under {@code presets}. */
    public static final String SWITCH = "faithful";

    /** Whether worn dirt heals into grass under the mode. */
    public static final String HEALS_TO_GRASS = CATEGORY + ".dirtHealsToGrass";

    /**
     * Whether the coarse end of a path heals a stage shortly after it forms,
     * as in the original. Off (the default) the coarse end waits its
     * {@code coarseHealDays} like any other stage.
     */
    public static final String COARSE_FLICKER = CATEGORY + ".coarseFlicker";

    /** The edition whose plant names the defaults use. */
    public static final String EDITION = "26.3";

    /** The surfaces the mode speaks for. */
    private static final SurfaceFamily[] OWNED =
            {SurfaceFamily.GRASS, SurfaceFamily.DIRT, SurfaceFamily.SAND,
                    SurfaceFamily.LEAVES, SurfaceFamily.VEGETATION};

    /**
     * Written only by apply; volatile so threads reading the surfaces see the latest switch
     * without locking.
     */
    private static volatile boolean on;
    /**
     * Starts at the shipped values so lookups made before apply have numbers to give; apply
     * replaces the map whole rather than editing it.
     */
    private static volatile Map<String, Object> values = defaults();

    private FaithfulProfile() {
    }

    public static boolean on() {
        return on;
    }

    /** Whether the mode is on and speaks for this surface. */
    public static boolean owns(SurfaceFamily family) {
        // With the mode off no family is owned, so every answer built on owns falls back to the
        // mod's own settings.
        if (!on || family == null) {
            return false;
        }
        for (SurfaceFamily owned : OWNED) {
            if (owned == family) {
                return true;
            }
        }
        return false;
    }

    /** A held number, or NaN when there is none. */
    public static double number(String key) {
        Object value = values.get(key);
        // Only boxed Doubles count; a switch, a list or an absent key all give NaN.
        return value instanceof Double ? (Double) value : Double.NaN;
    }

    /** A held switch; false when there is none. */
    public static boolean switchedOn(String key) {
        // Anything but Boolean.TRUE, an absent key or a number included, reads as off.
        return Boolean.TRUE.equals(values.get(key));
    }

    /** A copy of a held per stage list, or null when there is none. */
    public static double[] perStage(String key) {
        Object value = values.get(key);
        // Cloned so callers cannot alter the held list; held() below skips the copy for reads
        // inside this class.
        return value instanceof double[] ? ((double[]) value).clone() : null;
    }

    public static FaithfulWear.Mover moverOf(LivingEntity walker) {
        // Players are checked first, so a player is never classed as leashed or loose.
        if (walker instanceof Player) {
            return FaithfulWear.Mover.PLAYER;
        }
        // A leashed mob counts as LEASHED only while erodeFromLeashedMobs is on; otherwise it
        // wears like any loose mob.
        if (walker instanceof Mob && TrmtConfig.erodeFromLeashedMobs
                && ((Mob) walker).isLeashed()) {
            return FaithfulWear.Mover.LEASHED;
        }
        return FaithfulWear.Mover.LOOSE;
    }

    /**
     * The wear a step adds to the square stepped on, scaled by {@code factor};
     * ours while the mode is off.
     */
    public static float underfoot(FaithfulWear.Mover mover, boolean riding,
                                   float factor, float ours) {
        // Off, ours comes back unscaled; factor applies only to the faithful amount.
        if (!on) {
            return ours;
        }
        // The three heading numbers are read on every step, so a newly applied heading takes
        // effect at once.
        return factor * FaithfulWear.underfoot(mover, riding,
                number(CATEGORY + ".player"),
                number(CATEGORY + ".mounted"),
                number(CATEGORY + ".leashed"));
    }

    public static float ahead(FaithfulWear.Mover mover, float underfoot, float ours) {
        return on ? FaithfulWear.ahead(mover, underfoot) : ours;
    }

    public static float aside(FaithfulWear.Mover mover, float underfoot, float ours) {
        return on ? FaithfulWear.aside(mover, underfoot) : ours;
    }

    /**
     * The wear to add to a surface: the faithful amount for an owned one whose
     * {@code wears} switch is on, nothing when it is off, and ours otherwise.
     */
    public static float amountFor(SurfaceFamily recipient, float computed, float faithful) {
        // Unowned families, and every family while the mode is off, keep the computed amount; an
        // owned family with its wears switch off gets no new wear at all.
        if (!owns(recipient)) {
            return computed;
        }
        // faithful.<family>.wears
        return switchedOn(CATEGORY + '.' + recipient.key() + ".wears") ? faithful : 0.0F;
    }

    /** Whether spare wear past a stage carries on; not for walked owned surfaces. */
    public static boolean carriesSurplus(SurfaceFamily base, boolean walked) {
        // Off-path wear and unowned bases always carry surplus; only a walked, owned base drops
        // it.
        return !walked || !owns(base);
    }

    /** The daily wear decay; none for owned surfaces. */
    public static double wearDecayPerDay(SurfaceFamily family) {
        // Owned surfaces get zero daily decay, so their wear only goes by stage healing.
        return owns(family) ? 0.0 : TrmtConfig.wearDecayPerDay;
    }

    /** Whether the family's worn stages heal by the original's chains. */
    private static boolean healsFaithfully(SurfaceFamily base) {
        // Owned alone is not enough: the family also needs a chain in FaithfulChains, or it heals
        // by the mod's own rules.
        return owns(base) && FaithfulChains.has(base);
    }

    /** Whether worn ground of this family heals at all. */
    public static boolean heals(SurfaceFamily base) {
        // Families outside faithful healing always heal by the mod's rules; faithful ones heal
        // only while their heals switch is on.
        return !healsFaithfully(base)
                || switchedOn(CATEGORY + '.' + base.key() + ".heals");
    }

    public static boolean healsWhenCovered(SurfaceFamily base) {
        return healsFaithfully(base);
    }

    /**
     * For any family exactly one of rainMends and healsWhenCovered holds.
     */
    public static boolean rainMends(SurfaceFamily base) {
        return !healsFaithfully(base);
    }

    public static boolean healsFasterAlone(SurfaceFamily base) {
        return healsFaithfully(base);
    }

    /**
     * How many in-game days one stage waits before it heals, divided by the
     * healing rate and global speed; ours when the family is not healed
     * faithfully or no faithful number is to be had.
     *
     * @param isolated whether the block is on its own
     */
    public static double healDays(SurfaceFamily base, int index, boolean isolated,
                                  double ours) {
        if (!healsFaithfully(base)) {
            return ours;
        }
        double days;
        // This branch skips the isolation adjustment but is still divided by the rates below.
        if (switchedOn(COARSE_FLICKER) && FaithfulHeal.coarseEnd(base, index)) {
            // About a minute of game time.
            days = FaithfulHeal.RANDOM_TICK_DAYS;
        } else {
            // Grass and sand read per stage lists, dirt and coarse single numbers; held() passes
            // the lists uncopied, so FaithfulHeal must only read them.
            days = FaithfulHeal.days(base, index, held(CATEGORY + ".grassHealDays"),
                    number(CATEGORY + ".dirtHealDays"),
                    number(CATEGORY + ".coarseHealDays"),
                    held(CATEGORY + ".sandHealDays"));
            // NaN means no faithful number for this stage, so the mod's own wait stands.
            if (Double.isNaN(days)) {
                return ours;
            }
            if (isolated) {
                days = FaithfulHeal.isolatedDays(days);
            }
        }
        // A higher rate or speed shortens the wait: 2 days at healingRate 2 and globalSpeed 1
        // gives 1 day.
        return days / (TrmtConfig.positive(TrmtConfig.healingRate)
                * TrmtConfig.positive(TrmtConfig.globalSpeed));
    }

    /** Whether this worn stage heals into grass. */
    public static boolean healsIntoGrass(SurfaceFamily base, int index) {
        // All three must hold; with dirtHealsToGrass off no stage heals into grass even where
        // FaithfulHeal would allow it.
        return healsFaithfully(base) && switchedOn(HEALS_TO_GRASS)
                && FaithfulHeal.healsIntoGrass(base, index);
    }

    /** Whether covered grass at or past bare earth turns to dirt. */
    public static boolean coveredToDirt(SurfaceFamily base, int index) {
        // Grass only; covered grass short of bareEarth stays grass.
        return base == SurfaceFamily.GRASS && healsFaithfully(base)
                && switchedOn(HEALS_TO_GRASS)
                && index >= FaithfulHeal.bareEarth();
    }

    /** Whether the block sprouts plants as it heals. */
    public static boolean sprouts(SurfaceFamily base, int index, double roll) {
        return healsFaithfully(base) && FaithfulHeal.sprouts(base, index, roll);
    }

    /** Whether trampling shortens tall grass rather than breaking it. */
    public static boolean shortensTallGrass(SurfaceFamily target) {
        // Needs the mode on as well as the vegetation family.
        return target == SurfaceFamily.VEGETATION && owns(target);
    }

    /** Whether healing mends one stage at a time. */
    public static boolean mendsOneStage(SurfaceFamily base) {
        return healsFaithfully(base);
    }

    public static boolean refusesBoneMeal(SurfaceFamily base) {
        return base == SurfaceFamily.SAND && healsFaithfully(base);
    }

    public static boolean brushes(SurfaceFamily base) {
        return base == SurfaceFamily.SAND && healsFaithfully(base);
    }

    /** The held per stage list itself, or null. */
    private static double[] held(String key) {
        Object value = values.get(key);
        // Not copied, so callers in this class must not write to it.
        return value instanceof double[] ? (double[]) value : null;
    }

    /** A copy of the held plant list. */
    public static String[] plants() {
        Object value = values.get(CATEGORY + ".vegetation.blocks");
        // A missing or non-list entry gives an empty array, never null.
        return value instanceof String[] ? ((String[]) value).clone() : new String[0];
    }

    /** Declares the switch under {@code presets} and reads it. */
    static boolean declareSwitch(ConfigFile config) {
        // Declared with false as its default, so a fresh file starts with the mode off.
        return config.getBoolean(CATEGORY, "presets", false,
                "Faithful Mode: grass, dirt, sand, leaves and plants wear and heal by the original The Roads More Travelled's rules and numbers, which are under the "
                        + CATEGORY + " heading and start at its version "
                        + "0.5.1"
                        + "'s. Grass wears through five stages to bare earth and on to coarse dirt without sinking, dirt the same from its first worn stage, "
                        + "and sand through five stages that sink a little each. Your own settings for those five stay in this file as they are and are back the moment this is off; "
                        + "the other surfaces wear by this mod's settings either way.");
    }

    /**
     * Reads the switch, switches the chains, reads the heading and, when the
     * mode is on, writes it into the families it runs.
     */
    public static void apply(ConfigFile config) {
        // ServerRules.faithful decides the mode from the file's switch.
        on = ServerRules.faithful(declareSwitch(config));
        // Switched before writing, because write() takes its stage lists from FaithfulChains.
        FaithfulChains.switchTo(on);
        // on is set before values, so a reader on another thread can briefly pair the new switch
        // with the previous heading.
        values = Collections.unmodifiableMap(read(config));
        if (on) {
            // Runs before write() changes the live family settings below.
            ErosionChain.keepOwn();
        }
        if (on) {
            write();
        }
    }

    /** The heading's shipped values. */
    private static Map<String, Object> defaults() {
        // Insertion order keeps the keys in OriginalSettings order.
        Map<String, Object> out = new LinkedHashMap<>();
        for (OriginalSettings.Key key : OriginalSettings.KEYS) {
            switch (key.kind) {
                case SWITCH:
                    // A switch's fallback is held as a number; anything but zero means on.
                    out.put(key.faithful, key.fallback != 0.0);
                    break;
                case PLANTS:
                    out.put(key.faithful, plantsOfThisEdition());
                    break;
                default:
                    if (key.slot < 0) {
                        out.put(key.faithful, key.fallback);
                    } else {
                        // Keys sharing one faithful name fill one array, a slot each; the first to
                        // arrive sizes it for all.
                        double[] five = (double[]) out.get(key.faithful);
                        if (five == null) {
                            // Slots no key names stay 0.0.
                            five = new double[perStageLength(key.faithful)];
                            out.put(key.faithful, five);
                        }
                        five[key.slot] = key.fallback;
                    }
            }
        }
        // Put last, so these two override any key of the same name.
        out.put(HEALS_TO_GRASS, Boolean.TRUE);
        out.put(COARSE_FLICKER, Boolean.FALSE);
        return out;
    }

    /** The tramplable plants of this edition, leaving out the ones it lacks. */
    private static String[] plantsOfThisEdition() {
        List<String> out = new ArrayList<>();
        // Null entries mark plants this edition lacks.
        for (String name : Vegetation.row(EDITION)) {
            if (name != null) {
                out.add(name);
            }
        }
        return out.toArray(new String[0]);
    }

    /** A per stage setting's length: one past its highest slot. */
    private static int perStageLength(String category) {
        // Slots 0 to 4 give 5; a name with no slotted key gives 0.
        int length = 0;
        for (OriginalSettings.Key key : OriginalSettings.KEYS) {
            if (key.faithful.equals(category) && key.slot >= length) {
                length = key.slot + 1;
            }
        }
        return length;
    }

    /** The heading of a declared name. */
    static String categoryOf(String key) {
        // "faithful.grass.thresholdMin" gives "faithful.grass"; a name without a dot throws
        // StringIndexOutOfBoundsException.
        return key.substring(0, key.lastIndexOf('.'));
    }

    /** A declared name's key within its heading. */
    static String keyOf(String key) {
        // "faithful.grass.thresholdMin" gives "thresholdMin"; a name without a dot comes back
        // whole.
        return key.substring(key.lastIndexOf('.') + 1);
    }

    /** Declares and reads the heading's settings, defaulted from {@link #defaults()}. */
    private static Map<String, Object> read(ConfigFile config) {
        config.setCategoryComment(CATEGORY, "The original The Roads More Travelled's settings, each named after its own key in that mod's config/trmt.json, "
                        + "with its version " + "0.5.1"
                        + "'s numbers as their defaults. presets.faithful runs grass, dirt, sand, leaves and plants by these; while it is off they change nothing.");

        // A fresh map, so the arrays taken from it as file defaults are not shared with the map
        // currently in use.
        Map<String, Object> defaults = defaults();
        Map<String, Object> out = new LinkedHashMap<>();
        for (OriginalSettings.Key key : OriginalSettings.KEYS) {
            if (out.containsKey(key.faithful)) {
                // A per stage list is declared once for all its slots.
                continue;
            }
            String category = categoryOf(key.faithful);
            String name = keyOf(key.faithful);
            // Top-level faithful names have no surface heading of their own; the main heading's
            // comment is set above.
            if (!CATEGORY.equals(category)) {
                config.setCategoryComment(category, headingComment(keyOf(category)));
            }
            switch (key.kind) {
                case SWITCH:
                    out.put(key.faithful, config.getBoolean(name, category,
                            key.fallback != 0.0, comment(key)));
                    break;
                case PLANTS:
                    String[] shipped = (String[]) defaults.get(key.faithful);
                    // The shipped list doubles as the file's default.
                    String[] listed = config.get(category, name, shipped,
                            comment(key)).getStringList();
                    // A missing list falls back to the shipped one.
                    out.put(key.faithful, listed == null ? shipped : listed.clone());
                    break;
                default:
                    if (key.slot < 0) {
                        // Declared as a float and widened back, so the held value carries float
                        // rounding: 0.1 is held as 0.10000000149011612.
                        float read = TrmtConfig.declareFloat(config, category, name,
                                (float) key.fallback, (float) key.min, (float) key.max,
                                comment(key));
                        out.put(key.faithful, (double) read);
                    } else {
                        double[] shippedStages = (double[]) defaults.get(key.faithful);
                        // Declared with the shipped length and the key's bounds; perStage below
                        // still clamps and fills NaN slots.
                        ConfigFile.Setting list = config.get(category, name,
                                shippedStages, comment(key), key.min, key.max, true,
                                shippedStages.length);
                        out.put(key.faithful, perStage(list.getDoubleList(), shippedStages,
                                key.min, key.max));
                    }
            }
        }
        // Declared after the loop, so these two always come from their own switches even if a key
        // shares the name.
        out.put(HEALS_TO_GRASS, config.getBoolean(keyOf(HEALS_TO_GRASS),
                CATEGORY, true,
                "Whether worn dirt heals into grass under Faithful Mode, as in the original, where every worn earth stage "
                        + "heals on into turf even where it began as plain dirt. Off, worn plain dirt heals back to plain dirt."));
        out.put(COARSE_FLICKER, config.getBoolean(keyOf(COARSE_FLICKER),
                CATEGORY, false,
                "Whether the coarse end of a path heals a stage about a minute after it forms under Faithful Mode, "
                        + "as the original's did because it kept no record of it, so a busy path's end flickers between worn earth and coarse dirt. "
                        + "Off, the coarse end waits its coarseHealDays like any other stage."));
        return out;
    }

    /**
     * A per stage list clamped into {@code [min, max]} by slot, with the
     * shipped values standing for slots that are missing or NaN.
     */
    static double[] perStage(double[] held, double[] shipped, double min, double max) {
        // Starts from a shipped copy, so a null list or missing slots keep shipped values and the
        // result always has the shipped length.
        double[] out = shipped.clone();
        if (held == null) {
            return out;
        }
        // Held values past the shipped length are dropped. Shipped {1,2,3,4,5}, held {20, NaN} and
        // max 10 give {10,2,3,4,5}.
        for (int i = 0; i < out.length && i < held.length; i++) {
            double value = held[i];
            if (!Double.isNaN(value)) {
                out[i] = value < min ? min : value > max ? max : value;
            }
        }
        return out;
    }

    /** Writes the heading into the families that run by it. */
    private static void write() {
        // Only these three get stage chains; leaves and plants take just their thresholds below.
        for (SurfaceFamily base : new SurfaceFamily[]{SurfaceFamily.GRASS, SurfaceFamily.DIRT, SurfaceFamily.SAND}) {
            FamilySettings live = TrmtConfig.family(base);
            if (live == null) {
                continue;
            }
            String key = CATEGORY + '.' + base.key();
            live.stages = FaithfulChains.stages(base);
            // A missing number reads as NaN and is stored as NaN.
            live.thresholdMin = (float) number(key + ".thresholdMin");
            live.thresholdMax = (float) number(key + ".thresholdMax");
            live.costCurve = CostCurve.FLAT;
            live.maxWear = 1.0F;
            // Grass wears through to dirt; dirt and sand wear through to nothing.
            live.wearsThroughTo = base == SurfaceFamily.GRASS
                    ? new String[]{SurfaceFamily.DIRT.key()} : new String[0];
            // Dirt has one wait for every stage; grass and sand hand over only their first stage's
            // wait.
            live.healDaysPerStage = base == SurfaceFamily.DIRT
                    ? number(CATEGORY + ".dirtHealDays")
                    : perStageFirst(base == SurfaceFamily.GRASS
                            ? CATEGORY + ".grassHealDays"
                            : CATEGORY + ".sandHealDays");
            if (base == SurfaceFamily.SAND) {
                // Only sand gets a sink depth here; grass and dirt keep the maxSinkPixels they
                // had.
                live.maxSinkPixels = FaithfulChains.deepest(base);
            }
            if (base == SurfaceFamily.SAND) {
                live.wearPattern = "original_sand";
            }
        }
        for (SurfaceFamily target : new SurfaceFamily[]{SurfaceFamily.LEAVES, SurfaceFamily.VEGETATION}) {
            FamilySettings live = TrmtConfig.family(target);
            if (live == null) {
                continue;
            }
            String key = CATEGORY + '.' + target.key();
            live.thresholdMin = (float) number(key + ".thresholdMin");
            live.thresholdMax = (float) number(key + ".thresholdMax");
        }
        // The heading's wears switches replace the mod's own trample switches; apply calls write
        // only while the mode is on.
        TrmtConfig.trampleLeaves = switchedOn(CATEGORY + ".leaves.wears");
        TrmtConfig.trampleVegetation = switchedOn(CATEGORY + ".vegetation.wears");
        TrmtConfig.leavesDropChance = (float) number(CATEGORY + ".leaves.dropChance");
        TrmtConfig.vegetationDropChance = (float) number(CATEGORY + ".vegetation.dropChance");
    }

    /** The first stage of a held per stage list, or NaN. */
    private static double perStageFirst(String category) {
        double[] five = perStage(category);
        // Reads a copy; an absent or empty list gives NaN.
        return five == null || five.length == 0 ? Double.NaN : five[0];
    }

    /** A surface heading's comment. */
    private static String headingComment(String surface) {
        if ("leaves".equals(surface)) {
            return "How Faithful Mode tramples leaves underfoot, from the original's erosion.leavesEnabled and erosionThresholds.leaves.";
        }
        if ("vegetation".equals(surface)) {
            return "How Faithful Mode tramples plants walked through, from the original's erosion.vegetationEnabled, erosionThresholds.vegetation and erodableVegetation.";
        }
        // "grass" gives "... from the original's erosion.grassEnabled, deErosion.grassEnabled and
        // erosionThresholds.grass."
        return "How Faithful Mode wears and heals " + surface + ", from the original's erosion." + surface + "Enabled, deErosion."
                + surface + "Enabled and erosionThresholds." + surface + ".";
    }

    /** A setting's comment, naming the original's key it comes from. */
    private static String comment(OriginalSettings.Key key) {
        String name = keyOf(key.faithful);
        String surface = keyOf(categoryOf(key.faithful));
        String from = " The original's " + key.original + ".";
        boolean trampled = "leaves".equals(surface) || "vegetation".equals(surface);
        String thing = "leaves".equals(surface) ? "a leaf" : "a plant";
        // Checked by key name in turn; an unmatched name gets the generic line at the end.
        if ("wears".equals(name)) {
            if (trampled) {
                return "Whether Faithful Mode tramples " + ("leaves".equals(surface) ? "leaves underfoot" : "plants")
                        + ", in place of trampling." + surface + " while it is on. This breaks real blocks." + from;
            }
            return "Whether " + surface + " takes new wear under Faithful Mode. Off, no new wear starts and wear already there still heals." + from;
        }
        if ("heals".equals(name)) {
            return "Whether worn " + surface + " heals under Faithful Mode. Off, worn ground stays as it is." + from;
        }
        if ("player".equals(name)) {
            return "The wear one step on foot adds under Faithful Mode, to the square stepped on; a fifth of it to the square ahead "
                    + "and half to each side." + from;
        }
        if ("mounted".equals(name)) {
            return "How many times over a step counts under Faithful Mode when riding." + from;
        }
        if ("leashed".equals(name)) {
            return "How many times over a step counts under Faithful Mode for a creature on a lead, which wears only the square it stands on." + from;
        }
        if ("thresholdMin".equals(name) || "thresholdMax".equals(name)) {
            String end = "thresholdMin".equals(name) ? "The least" : "The most";
            if (trampled) {
                return end + " wear " + thing + " takes before it breaks under Faithful Mode, "
                        + "drawn afresh for each one between the two." + from;
            }
            return end + " wear a stage of " + surface + " takes before it moves on under Faithful Mode, "
                    + "drawn afresh for each stage between the two." + from;
        }
        if ("dropChance".equals(name)) {
            return "Chance " + thing + " trampled under Faithful Mode drops what it would drop broken." + from;
        }
        if ("blocks".equals(name)) {
            return "The plants Faithful Mode tramples, in this edition's names: the original's eighteen out of the box, "
                    + "but for cornflower and lily of the valley, which this edition does not have." + from;
        }
        // One key covers five stages, so the source is spelled out here rather than taken from
        // key.original.
        if ("grassHealDays".equals(name)) {
            return "In-game days each of the five worn grass stages waits untouched before it heals a stage under Faithful Mode, "
                    + "the first stage first. The original's deErosionTimeoutDays.grass.stage1 to stage5.";
        }
        if ("sandHealDays".equals(name)) {
            return "In-game days each of the five worn sand stages waits untouched before it heals a stage under Faithful Mode, "
                    + "the first stage first. The original's deErosionTimeoutDays.sand.stage1 to stage5.";
        }
        if ("dirtHealDays".equals(name)) {
            return "In-game days a worn earth stage waits untouched before it heals a stage under Faithful Mode." + from;
        }
        if ("coarseHealDays".equals(name)) {
            return "In-game days the coarse end of a worn path waits untouched before it heals a stage under Faithful Mode." + from;
        }
        return "A setting of Faithful Mode." + from;
    }
}
