package com.pelnolor.original;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the original mod's own settings file, <code>trmt.json</code>, into this mod's keys.
 *
 * <p>Nothing is written here: {@link #read} hands back values for the caller to take or leave,
 * together with what could not be taken literally and what the file did not mention.
 */
public final class OriginalSettings {

    /**
     * Sets how a key's value is read from the file and how it is stored.
     */
    public enum Kind { SWITCH, NUMBER, PLANTS }

    /**
     * One key of the original's file, read into this mod's own terms.
     *
     * <p>SWITCH is true or false; NUMBER is one number; PLANTS is a list of plant names.
     * <code>slot</code> is the index into a five-value array for keys read per stage; -1 means a
     * single value.
     */
    public static final class Key {
        /**
         * original is a dot-separated path into the file. faithful is this mod's key, shared by
         * all five stage keys of one array.
         */
        public final String original;
        public final String faithful;
        public final int slot;
        public final Kind kind;
        /**
         * fallback is used when the file lacks the key. min and max bound it inclusively. A SWITCH
         * uses 1.0 or 0.0, and PLANTS ignores all three.
         */
        public final double fallback;
        public final double min;
        public final double max;

        Key(String original, String faithful, int slot, Kind kind, double fallback, double min, double max) {
            this.original = original;
            this.faithful = faithful;
            this.slot = slot;
            this.kind = kind;
            this.fallback = fallback;
            this.min = min;
            this.max = max;
        }
    }

    /** A single thing the original's file asked for that could not be taken literally. */
    public static final class Problem {
        public enum What { UNREADABLE, NOTHING_READS_IT, NO_SUCH_PLANT, OUT_OF_RANGE, NOT_IN_FILE }

        public final What what;
        public final String key;
        /**
         * given and applied matter only for OUT_OF_RANGE and NOT_IN_FILE. line and column matter
         * only for UNREADABLE. why matters for UNREADABLE, and for NOT_IN_FILE names the default
         * when it is not a number.
         */
        public final double given;
        public final double applied;
        public final int line;
        public final int column;
        public final String why;

        Problem(What what, String key, double given, double applied, int line, int column, String why) {
            this.what = what;
            this.key = key;
            this.given = given;
            this.applied = applied;
            this.line = line;
            this.column = column;
            this.why = why;
        }

        /** The problem in words, naming the key it concerns. */
        public String words() {
            switch (what) {
                case UNREADABLE:
                    return "trmt.json could not be read (line " + line + ", column " + column + ": "
                            + why + "), so nothing was changed";
                case NOTHING_READS_IT:
                    return key + ": the original mod never reads this, so there is nothing to match it to";
                case NO_SUCH_PLANT:
                    return key + ": this edition of Minecraft has no such plant";
                case OUT_OF_RANGE:
                    return key + ": " + number(given) + " is outside this mod's range, "
                            + "so " + number(applied) + " is used";
                default:
                    if (why != null) {
                        return key + ": not in your file; the original's default used (" + why + ")";
                    }
                    return key + ": not in your file; the original's default used ("
                            + number(applied) + ")";
            }
        }

        private static String number(double value) {
            // Whole values print without ".0", so 2.0 prints as "2" while 0.1 prints as "0.1". The
            // bound keeps the long cast exact, and NaN fails the rint test.
            if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
                return Long.toString((long) value);
            }
            return Double.toString(value);
        }
    }

    /** Everything the original's file held, translated, ready for the caller to take or leave. */
    public static final class Reading {
        /**
         * This is null exactly when the file was read. When it is set, values is empty and
         * unmatched holds only this problem.
         */
        private final Problem refusal;
        private final Map<String, Object> values;
        private final List<Problem> unmatched;
        private final List<Problem> absent;

        Reading(Problem refusal, Map<String, Object> values,
                List<Problem> unmatched, List<Problem> absent) {
            this.refusal = refusal;
            this.values = Collections.unmodifiableMap(values);
            this.unmatched = Collections.unmodifiableList(unmatched);
            this.absent = Collections.unmodifiableList(absent);
        }

        /** Whether the file could be read. */
        public boolean readable() {
            return refusal == null;
        }

        /** Why it could not, if it could not. */
        public Problem refusal() {
            return refusal;
        }

        /**
         * Values keyed by this mod's keys: a Boolean for each switch, a Double for a single number, a
         * double[5] for a key read per stage and a String[] for the plant list.
         */
        public Map<String, Object> values() {
            return values;
        }

        /**
         * Things the file asked for that could not be taken literally; reported, then carried on with.
         */
        public List<Problem> unmatched() {
            return unmatched;
        }

        /** Things the file did not speak of, taken as the original's own defaults. */
        public List<Problem> absent() {
            return absent;
        }
    }

    /** Upper limit for the erosion thresholds. */
    private static final double THRESHOLD_MAX = 1e6;

    /** Range for the healing times, in days. */
    private static final double HEAL_MIN = 0.01;
    private static final double HEAL_MAX = 100000.0;
    private static final double MULTIPLIER_MAX = 100.0;

    /** The one key of the original's file that nothing here reads. */
    public static final String UNREAD = "erosionThresholds.coarseDirt";

    /**
     * This order is the order of values() and absent(). Each stage key fills one slot, so every
     * double[5] ends up fully written.
     */
    public static final List<Key> KEYS;

    static {
        List<Key> k = new ArrayList<Key>();

        String[] surfaces = {"grass", "dirt", "sand", "leaves", "vegetation"};
        for (String s : surfaces) {
            k.add(new Key("erosion." + s + "Enabled", "faithful." + s + ".wears", -1,
                    Kind.SWITCH, 1.0, 0.0, 1.0));
        }
        // Only these three surfaces have a healing switch.
        String[] heal = {"grass", "dirt", "sand"};
        for (String s : heal) {
            k.add(new Key("deErosion." + s + "Enabled", "faithful." + s + ".heals", -1,
                    Kind.SWITCH, 1.0, 0.0, 1.0));
        }

        k.add(number("erosionMultipliers.player", "faithful.player", 0.5, 0.0, MULTIPLIER_MAX));
        k.add(number("erosionMultipliers.mounted", "faithful.mounted", 2.0, 0.0, MULTIPLIER_MAX));
        k.add(number("erosionMultipliers.leash", "faithful.leashed", 1.5, 0.0, MULTIPLIER_MAX));

        thresholds(k, "grass", 2.0, 4.0);
        thresholds(k, "dirt", 8.0, 12.0);
        thresholds(k, "sand", 1.5, 3.0);

        thresholds(k, "leaves", 2.0, 3.0);
        k.add(number("erosionThresholds.leaves.dropChance",
                "faithful.leaves.dropChance", 0.10, 0.0, 1.0));
        thresholds(k, "vegetation", 2.0, 3.0);
        k.add(number("erosionThresholds.vegetation.dropChance",
                "faithful.vegetation.dropChance", 0.20, 0.0, 1.0));

        k.add(new Key("erodableVegetation", "faithful.vegetation.blocks", -1,
                Kind.PLANTS, 0, 0, 0));

        // Stages 1 to 5 fill slots 0 to 4 of the same array.
        for (int stage = 1; stage <= 5; stage++) {
            k.add(new Key("deErosionTimeoutDays.grass.stage" + stage, "faithful.grassHealDays",
                    stage - 1, Kind.NUMBER, 5.0, HEAL_MIN, HEAL_MAX));
        }
        k.add(number("deErosionTimeoutDays.dirt.erodedDirt",
                "faithful.dirtHealDays", 8.0, HEAL_MIN, HEAL_MAX));
        k.add(number("deErosionTimeoutDays.dirt.erodedCoarseDirt",
                "faithful.coarseHealDays", 13.0, HEAL_MIN, HEAL_MAX));
        // These are the sand defaults per stage, indexed by stage - 1.
        double[] sand = {3.0, 5.0, 8.0, 13.0, 13.0};
        for (int stage = 1; stage <= 5; stage++) {
            k.add(new Key("deErosionTimeoutDays.sand.stage" + stage, "faithful.sandHealDays",
                    stage - 1, Kind.NUMBER, sand[stage - 1], HEAL_MIN, HEAL_MAX));
        }

        KEYS = Collections.unmodifiableList(k);
    }

    private OriginalSettings() {
    }

    private static Key number(String original, String faithful, double fallback,
            double min, double max) {
        return new Key(original, faithful, -1, Kind.NUMBER, fallback, min, max);
    }

    /**
     * Adds a .min key and a .max key for one surface, each with its own default.
     */
    private static void thresholds(List<Key> k, String surface, double dMin, double dMax) {
        k.add(number("erosionThresholds." + surface + ".min",
                "faithful." + surface + ".thresholdMin", dMin, 0.0, THRESHOLD_MAX));
        k.add(number("erosionThresholds." + surface + ".max",
                "faithful." + surface + ".thresholdMax", dMax, 0.0, THRESHOLD_MAX));
    }

    /**
     * Reads the file, whatever its state, and says so.
     *
     * @param text    the original's trmt.json, or null if it is not there
     * @param edition which edition's plant names to judge names by
     */
    public static Reading read(String text, String edition) {
        // This runs before the file is parsed, so it happens even when the file is refused.
        Vegetation.row(edition);

        OriginalJson.Node root;
        try {
            root = OriginalJson.read(text);
        } catch (OriginalJson.Refused refused) {
            Problem problem = new Problem(Problem.What.UNREADABLE, "trmt.json", 0, 0,
                    refused.line, refused.column, refused.why);
            return new Reading(problem, new LinkedHashMap<String, Object>(),
                    Collections.<Problem>singletonList(problem), new ArrayList<Problem>());
        }

        Map<String, Object> values = new LinkedHashMap<String, Object>();
        List<Problem> unmatched = new ArrayList<Problem>();
        List<Problem> absent = new ArrayList<Problem>();

        // A value of the wrong kind anywhere discards everything read so far, so a caller never
        // gets a partial set of values.
        try {
            for (Key key : KEYS) {
                OriginalJson.Node node = find(root, key.original);
                if (key.kind == Kind.PLANTS) {
                    values.put(key.faithful, plants(node, key, edition, unmatched, absent));
                    continue;
                }
                double value;
                // find() returns null for an explicit null too, so "key": null is treated as
                // absent and gets the default.
                if (node == null) {
                    value = key.fallback;
                    absent.add(new Problem(Problem.What.NOT_IN_FILE, key.original,
                            value, value, 0, 0, null));
                } else if (key.kind == Kind.SWITCH) {
                    // Only "true", in any letter case, counts as true. "yes" and "false" both
                    // count as false, and a number refuses the file.
                    value = switchOf(node) ? 1.0 : 0.0;
                } else {
                    double given = numberOf(node);
                    value = held(given, key);
                    // NaN is also reported here, because NaN != NaN. For example, "NaN" gives
                    // given NaN and applied fallback. Likewise, a player multiplier of 250 is
                    // reported and held at 100.
                    if (value != given) {
                        unmatched.add(new Problem(Problem.What.OUT_OF_RANGE, key.original,
                                given, value, 0, 0, null));
                    }
                }
                put(values, key, value);
            }
        } catch (OriginalJson.Refused refused) {
            // a value of the wrong kind: the whole file is refused
            return unreadable(refused);
        }

        // An explicit null for this key is not reported. The problem goes first in unmatched.
        if (find(root, UNREAD) != null) {
            unmatched.add(0, new Problem(Problem.What.NOTHING_READS_IT, UNREAD, 0, 0, 0, 0, null));
        }

        return new Reading(null, values, unmatched, absent);
    }

    private static Reading unreadable(OriginalJson.Refused refused) {
        Problem problem = new Problem(Problem.What.UNREADABLE, "trmt.json", 0, 0, refused.line,
                refused.column, refused.why);
        return new Reading(problem, new LinkedHashMap<String, Object>(),
                Collections.<Problem>singletonList(problem), new ArrayList<Problem>());
    }

    /** Stores one key: a Boolean for a switch, a scalar for a slotless key, one slot of a double[5]. */
    private static void put(Map<String, Object> values, Key key, double value) {
        if (key.kind == Kind.SWITCH) {
            // A switch is stored as a Boolean. Any other slotless key is stored as a Double.
            values.put(key.faithful, value != 0.0);
            return;
        }
        if (key.slot < 0) {
            values.put(key.faithful, value);
            return;
        }
        // The first stage key to arrive creates the array, and the later stage keys fill their own
        // slots in it.
        double[] five = (double[]) values.get(key.faithful);
        if (five == null) {
            five = new double[5];
            values.put(key.faithful, five);
        }
        five[key.slot] = value;
    }

    /** Clamps a number into the key's range; NaN becomes the key's fallback. */
    private static double held(double given, Key key) {
        if (Double.isNaN(given)) {
            return key.fallback;
        }
        if (given < key.min) {
            return key.min;
        }
        if (given > key.max) {
            return key.max;
        }
        return given;
    }

    /**
     * The file's plant list, or {@link Vegetation#original()} if the file's key is not there, matched
     * to the names of the given edition without repeats.
     */
    private static String[] plants(OriginalJson.Node node, Key key, String edition,
            List<Problem> unmatched, List<Problem> absent) throws OriginalJson.Refused {
        List<String> names = new ArrayList<String>();
        // Only a missing list gets the defaults. An empty list in the file stays empty.
        if (node == null) {
            absent.add(new Problem(Problem.What.NOT_IN_FILE, key.original, 0, 0, 0, 0,
                    "the original's plant list"));
            for (String name : Vegetation.original()) {
                names.add(name);
            }
        } else {
            if (node.type != OriginalJson.Type.ARRAY) {
                throw new OriginalJson.Refused(key.original + " should be a list of plant names",
                        node.line, node.column);
            }
            for (OriginalJson.Node item : node.items) {
                // Null entries are skipped. Numbers and words are taken by their text, so 5
                // becomes the name "5".
                if (item.type == OriginalJson.Type.NULL) {
                    continue;
                }
                if (item.type == OriginalJson.Type.OBJECT || item.type == OriginalJson.Type.ARRAY) {
                    throw new OriginalJson.Refused("a plant should be named by a string",
                            item.line, item.column);
                }
                names.add(item.text);
            }
        }

        List<String> out = new ArrayList<String>();
        for (String name : names) {
            String ours = Vegetation.inEdition(edition, name);
            // An unknown name is reported in its normalised form, and not reported at all if
            // normalise gives null.
            if (ours == null) {
                String said = Vegetation.normalise(name);
                if (said != null) {
                    unmatched.add(new Problem(Problem.What.NO_SUCH_PLANT, said, 0, 0, 0, 0, null));
                }
            } else if (!out.contains(ours)) {
                out.add(ours);
            }
        }
        return out.toArray(new String[out.size()]);
    }

    /** A dot-separated path into the file, or null where the path ends or the value is null. */
    private static OriginalJson.Node find(OriginalJson.Node root, String path) {
        OriginalJson.Node at = root;
        // Each dot is one level of nesting. A key written with a literal dot in its name is never
        // found.
        for (String step : path.split("\\.")) {
            // A path through a non-object ends here. For example, "erosionThresholds": 5 makes
            // every threshold absent.
            if (at == null || at.type != OriginalJson.Type.OBJECT) {
                return null;
            }
            at = at.field(step);
        }
        if (at == null || at.type == OriginalJson.Type.NULL) {
            return null;
        }
        return at;
    }

    private static boolean switchOf(OriginalJson.Node node) throws OriginalJson.Refused {
        if (node.type == OriginalJson.Type.BOOLEAN || node.type == OriginalJson.Type.STRING) {
            return "true".equalsIgnoreCase(node.text);
        }
        throw new OriginalJson.Refused("expected true or false", node.line, node.column);
    }

    private static double numberOf(OriginalJson.Node node) throws OriginalJson.Refused {
        if (node.type == OriginalJson.Type.NUMBER || node.type == OriginalJson.Type.STRING) {
            try {
                // Quoted numbers and bare words such as "+1" or ".5" are accepted here, and
                // surrounding space is trimmed.
                return Double.parseDouble(node.text.trim());
            } catch (NumberFormatException ignored) {
                // the refusal below
            }
        }
        throw new OriginalJson.Refused("expected a number", node.line, node.column);
    }
}
