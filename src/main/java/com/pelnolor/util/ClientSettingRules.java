/*
 * Checks, stores, serializes and applies server-set rules that force or suggest values for
 * players' settings. Command words go through order into an Order, and a SET value passes check,
 * which gates on settable and then parses it against a Spec, before a Book keeps it by id in
 * sorted order under an encoded-size cap. encode and decode carry a rule list as a format byte, a
 * count and id/value/strength triples, and answer builds a size-bounded SUGGEST list from a map. A
 * Visit re-checks the rules it receives and drops those that presets.quality decides. It keeps a
 * player's own choice over a suggestion only while that suggestion stays unchanged.
 */
package com.pelnolor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class ClientSettingRules {
    public static final String CATEGORY = "clientrules";

    public static final String LIST_KEY = "rules";

    /**
     * encode writes this as the first byte and decode returns null for any other first byte, so
     * changing it makes payloads in the old format unreadable.
     */
    public static final int FORMAT = 1;

    /**
     * Upper bound on the encoded size of a rule list: Book.set rolls back any change that makes
     * encode exceed it, and answer measures its worst-case estimate against it.
     */
    public static final int MAX_BYTES = 24_000;

    /**
     * check refuses a longer trimmed value and a longer re-joined list, and answer skips longer
     * values.
     */
    public static final int LONGEST_VALUE = 256;

    /**
     * Both check and answer refuse ids longer than this.
     */
    public static final int LONGEST_ID = 96;

    static final String CLIENT = "client";

    static final String PRESETS = "presets";

    static final String FAMILIES = "families";

    /**
     * The one client key settable refuses, and check gives it its own refusal message.
     */
    static final String SERVER_HOLDS = "settleOnWornGround";

    static final String QUALITY = "quality";

    /**
     * The only keys settable accepts under a families.<name> category.
     */
    static final String[] LOOKS = {"wearPattern", "classicWear", "wearStrength"};

    /**
     * Returned by order for empty or unmatched input.
     */
    public static final String USAGE =
            "/trmt clientrules <list|set <setting> <value> force|suggest|clear <setting>|clearall|copy [force|suggest]>";

    private ClientSettingRules() {}

    /**
     * encode writes the ordinal as the strength byte and decode reads it back by position, so
     * reordering these constants changes what stored or sent bytes mean.
     */
    public enum Strength {
        FORCE("force"),
        SUGGEST("suggest");

        public final String word;

        Strength(String word) {
            this.word = word;
        }

        /**
         * Trims and lowercases first, so " Force " gives FORCE; null input or any other word gives
         * null, which every caller treats as a refusal.
         */
        public static Strength of(String word) {
            if (word == null) {
                return null;
            }
            String asked = word.trim().toLowerCase(Locale.ROOT);
            for (Strength each : values()) {
                if (each.word.equals(asked)) {
                    return each;
                }
            }
            return null;
        }
    }

    /**
     * categoryOf and keyOf split at the last dot, so category "families.oak" with key
     * "wearPattern" round-trips exactly.
     */
    public static String id(String category, String key) {
        return category + "." + key;
    }

    /**
     * Null when there is no dot or the only split point is the first character: ".x" has no
     * category.
     */
    public static String categoryOf(String id) {
        int dot = id == null ? -1 : id.lastIndexOf('.');
        return dot <= 0 ? null : id.substring(0, dot);
    }

    /**
     * Null without a dot or when the id ends in one: "client." has no key.
     */
    public static String keyOf(String id) {
        int dot = id == null ? -1 : id.lastIndexOf('.');
        return dot < 0 || dot == id.length() - 1 ? null : id.substring(dot + 1);
    }

    /**
     * Allows every client key except SERVER_HOLDS, only quality under presets, and the LOOKS keys
     * under exactly one name below families: "families.oak" passes, while "families", "families."
     * and "families.oak.bark" do not.
     */
    public static boolean settable(String category, String key) {
        if (category == null || key == null || key.isEmpty()) {
            return false;
        }
        if (CLIENT.equals(category)) {
            return !SERVER_HOLDS.equals(key);
        }
        if (PRESETS.equals(category)) {
            return QUALITY.equals(key);
        }
        String prefix = FAMILIES + ".";
        // The name after "families." must be non-empty and hold no further dot.
        if (category.startsWith(prefix) && category.length() > prefix.length()
                && category.indexOf('.', prefix.length()) < 0) {
            for (String look : LOOKS) {
                if (look.equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean settable(String id) {
        return settable(categoryOf(id), keyOf(id));
    }

    public enum Kind {
        BOOLEAN,
        INTEGER,
        DOUBLE,
        STRING
    }

    /**
     * Describes one setting for check: kind decides parsing, list makes the value comma-separated,
     * min and max are read as numbers by bound, and valid limits STRING values.
     */
    public static final class Spec {
        public final Kind kind;

        public final boolean list;

        public final String min;

        public final String max;

        public final String[] valid;

        public Spec(Kind kind, boolean list, String min, String max, String[] valid) {
            // A null kind falls back to STRING, which checkOne handles in its default branch.
            this.kind = kind == null ? Kind.STRING : kind;
            this.list = list;
            this.min = min;
            this.max = max;
            this.valid = valid;
        }
    }

    /**
     * take carries the normalized value to store and refuse carries a message for the user; taken
     * tells them apart by whether value is set.
     */
    public static final class Verdict {
        public final String value;

        public final String problem;

        private Verdict(String value, String problem) {
            this.value = value;
            this.problem = problem;
        }

        public boolean taken() {
            return value != null;
        }

        static Verdict take(String value) {
            return new Verdict(value, null);
        }

        static Verdict refuse(String problem) {
            return new Verdict(null, problem);
        }
    }

    /**
     * The gates run in order: name length, then settable, so an unsettable id is refused even
     * without a spec, then spec, then value. The value is trimmed, capped at LONGEST_VALUE and
     * must hold no control characters before it is parsed. A taken value is the normalized form to
     * store: an INTEGER " 007 " becomes "7".
     */
    public static Verdict check(String id, String raw, Spec spec) {
        if (id == null || id.isEmpty() || id.length() > LONGEST_ID) {
            return Verdict.refuse("That is not a setting name.");
        }
        if (!settable(id)) {
            // The category test only chooses the message: an unsettable id under client, presets
            // or families.* whose key is SERVER_HOLDS gets its own refusal, and every other
            // unsettable id gets the general one.
            String category = categoryOf(id);
            boolean known = category != null && (CLIENT.equals(category) || PRESETS.equals(category)
                    || category.startsWith(FAMILIES + "."));
            if (known && SERVER_HOLDS.equals(keyOf(id))) {
                return Verdict.refuse(id + " is already this server's: the server's own rules carry it.");
            }
            return Verdict.refuse(id + " is not a client setting. A server may set client.<key>,"
                    + " presets.quality and families.<name>.wearPattern, classicWear and wearStrength.");
        }
        if (spec == null) {
            return Verdict.refuse(id + " is not a setting in this edition.");
        }
        if (raw == null) {
            return Verdict.refuse(id + " needs a value.");
        }
        String value = raw.trim();
        // Length is checked here on the whole trimmed value and again after a list is re-joined,
        // because the join can lengthen it.
        if (value.length() > LONGEST_VALUE) {
            return Verdict.refuse(id + " is given a value longer than " + LONGEST_VALUE + " characters.");
        }
        // Any ISO control character, such as a tab or newline, refuses the whole value.
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) {
                return Verdict.refuse(id + " is given a value with a control character in it.");
            }
        }
        // A list is split on commas with blank items dropped, and each item is checked on its own;
        // the first refused item's verdict is returned. "a, ,b" becomes "a, b", and an all-blank
        // list becomes "" and is taken for any kind.
        if (spec.list) {
            List<String> items = new ArrayList<>();
            for (String part : value.split(",")) {
                String item = part.trim();
                if (item.isEmpty()) {
                    continue;
                }
                Verdict one = checkOne(id, item, spec);
                if (!one.taken()) {
                    return one;
                }
                items.add(one.value);
            }
            String joined = join(items);
            // Re-joining with ", " adds a space per item, so "1,2" is stored as "1, 2".
            if (joined.length() > LONGEST_VALUE) {
                return Verdict.refuse(id + " is given a value longer than " + LONGEST_VALUE + " characters.");
            }
            return Verdict.take(joined);
        }
        // An empty single value is only passed on for STRING; with a valid list, checkOne still
        // refuses it unless "" is listed.
        if (value.isEmpty() && spec.kind != Kind.STRING) {
            return Verdict.refuse(id + " needs a value.");
        }
        return checkOne(id, value, spec);
    }

    /**
     * Parses one item by kind and returns its canonical text as the taken value.
     */
    private static Verdict checkOne(String id, String value, Spec spec) {
        switch (spec.kind) {
            case BOOLEAN -> {
                // Matched in any case and stored lowercase: "TRUE" becomes "true".
                String lower = value.toLowerCase(Locale.ROOT);
                if (!"true".equals(lower) && !"false".equals(lower)) {
                    return Verdict.refuse(id + " is true or false, not " + value + ".");
                }
                return Verdict.take(lower);
            }
            case INTEGER -> {
                long number;
                // Parsed as long so the int range test below can see values just past int; that
                // case and unparseable text give the same message.
                try {
                    number = Long.parseLong(value);
                } catch (NumberFormatException notWhole) {
                    return Verdict.refuse(id + " is a whole number" + range(spec) + ", not " + value + ".");
                }
                // Bounds are compared as doubles through outside; "3000000000" is refused even
                // with no max.
                if (number < Integer.MIN_VALUE || number > Integer.MAX_VALUE || outside(number, spec)) {
                    return Verdict.refuse(id + " is a whole number" + range(spec) + ", not " + value + ".");
                }
                return Verdict.take(String.valueOf(number));
            }
            case DOUBLE -> {
                double number;
                try {
                    number = Double.parseDouble(value);
                } catch (NumberFormatException notNumber) {
                    return Verdict.refuse(id + " is a number" + range(spec) + ", not " + value + ".");
                }
                // Double.parseDouble accepts "NaN" and "Infinity", so they are refused here. The
                // stored text is Double's own form, so "1" becomes "1.0" and "1e3" becomes
                // "1000.0".
                if (Double.isNaN(number) || Double.isInfinite(number) || outside(number, spec)) {
                    return Verdict.refuse(id + " is a number" + range(spec) + ", not " + value + ".");
                }
                return Verdict.take(String.valueOf(number));
            }
            default -> {
                // With no valid list, any text, the empty string included, is taken as given.
                if (spec.valid == null || spec.valid.length == 0) {
                    return Verdict.take(value);
                }
                // An exact match wins first; the case-blind pass returns the listed spelling, so
                // "LOW" is stored as "low" when "low" is listed.
                for (String allowed : spec.valid) {
                    if (allowed != null && allowed.equals(value)) {
                        return Verdict.take(allowed);
                    }
                }
                for (String allowed : spec.valid) {
                    if (allowed != null && allowed.equalsIgnoreCase(value)) {
                        return Verdict.take(allowed);
                    }
                }
                return Verdict.refuse(id + " is one of " + join(Arrays.asList(spec.valid)) + ", not " + value + ".");
            }
        }
    }

    /**
     * A side whose bound is missing or unreadable does not restrict: with min "0" and no max, only
     * negatives are outside.
     */
    private static boolean outside(double number, Spec spec) {
        Double low = bound(spec.min);
        Double high = bound(spec.max);
        return (low != null && number < low) || (high != null && number > high);
    }

    /**
     * Null, unparseable or NaN text gives null, meaning no bound on that side.
     */
    private static Double bound(String written) {
        if (written == null) {
            return null;
        }
        try {
            double read = Double.parseDouble(written.trim());
            return Double.isNaN(read) ? null : read;
        } catch (NumberFormatException none) {
            return null;
        }
    }

    /**
     * Only a range with both bounds readable and both below the int limit in size is described:
     * min "0" and max "10" give " from 0 to 10", and a one-sided range gives "".
     */
    private static String range(Spec spec) {
        Double low = bound(spec.min);
        Double high = bound(spec.max);
        if (low == null || high == null || Math.abs(low) >= 2_147_483_647d || Math.abs(high) >= 2_147_483_647d) {
            return "";
        }
        return " from " + shown(low) + " to " + shown(high);
    }

    /**
     * Whole bounds print without a fraction: 10.0 shows as "10", while 0.5 stays "0.5".
     */
    private static String shown(double bound) {
        return bound == Math.rint(bound) ? String.valueOf((long) bound) : String.valueOf(bound);
    }

    /**
     * Puts ", " only between items, so an empty collection gives "" and one item is returned
     * alone.
     */
    static String join(Collection<String> items) {
        StringBuilder out = new StringBuilder();
        for (String item : items) {
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(item);
        }
        return out.toString();
    }

    /**
     * One setting with its value and strength. equals and hashCode use all three fields and expect
     * them non-null; Visit.hold relies on equals to tell whether a suggestion stayed the same.
     */
    public static final class Rule {
        public final String id;

        public final String value;

        public final Strength strength;

        public Rule(String id, String value, Strength strength) {
            this.id = id;
            this.value = value;
            this.strength = strength;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Rule rule)) {
                return false;
            }
            return id.equals(rule.id) && value.equals(rule.value) && strength == rule.strength;
        }

        @Override
        public int hashCode() {
            return (id.hashCode() * 31 + value.hashCode()) * 31 + strength.ordinal();
        }

        @Override
        public String toString() {
            return line(this);
        }
    }

    /**
     * Looks up a Spec by full id; a null answer makes check refuse that id.
     */
    public interface Specs {
        Spec spec(String id);
    }

    /**
     * Produces the form parse reads back: "client.x = 4 force".
     */
    public static String line(Rule rule) {
        return rule.id + " = " + rule.value + " " + rule.strength.word;
    }

    /**
     * The id is everything before the first '=', and the strength is the word after the last space
     * or tab. The value is what lies between, so "client.x = a = b suggest" gives value "a = b".
     * An empty value is allowed. Null when the id or strength is missing or the strength is unknown.
     */
    public static Rule parse(String line) {
        if (line == null) {
            return null;
        }
        int equals = line.indexOf('=');
        // No '=' or one at the very start leaves no id.
        if (equals <= 0) {
            return null;
        }
        String id = line.substring(0, equals).trim();
        String rest = line.substring(equals + 1).trim();
        // The strength word follows the last space or tab of the rest; with neither, space is -1,
        // the whole rest must be the strength and the value is empty, so "client.x = force" gives
        // value "".
        int space = Math.max(rest.lastIndexOf(' '), rest.lastIndexOf('\t'));
        if (id.isEmpty()) {
            return null;
        }
        Strength strength = Strength.of(rest.substring(space + 1));
        if (strength == null) {
            return null;
        }
        return new Rule(id, space < 0 ? "" : rest.substring(0, space).trim(), strength);
    }

    /**
     * The server's own rule list, keyed by id in a TreeMap, so rules, lines and encode all come
     * out sorted by id. Entries only arrive through set, so each one has passed check and the
     * encoded whole stays within MAX_BYTES.
     */
    public static final class Book {
        private final TreeMap<String, Rule> rules = new TreeMap<>();

        /**
         * Returns a new list, so callers cannot change the book through it.
         */
        public List<Rule> rules() {
            return new ArrayList<>(rules.values());
        }

        public int size() {
            return rules.size();
        }

        public Rule get(String id) {
            return rules.get(id);
        }

        /**
         * Replaces the whole book. Blank lines are skipped quietly, and each other line is parsed
         * and then passed through set, so a malformed, refused or oversize line is reported while
         * the rest still load. A later line with the same id replaces an earlier one.
         */
        public List<String> read(String[] lines, Specs specs) {
            rules.clear();
            List<String> problems = new ArrayList<>();
            if (lines == null) {
                return problems;
            }
            for (String line : lines) {
                if (line == null || line.trim().isEmpty()) {
                    continue;
                }
                Rule rule = parse(line);
                if (rule == null) {
                    problems.add("'" + line.trim() + "' is not a rule: write <setting> = <value> force, or suggest.");
                    continue;
                }
                String problem = set(rule.id, rule.value, rule.strength, specs);
                if (problem != null) {
                    problems.add(problem);
                }
            }
            return problems;
        }

        /**
         * Returns null when the rule is stored, otherwise the message to show. The id is trimmed
         * before lookup and storage.
         */
        public String set(String id, String value, Strength strength, Specs specs) {
            if (strength == null) {
                return "Say force or suggest.";
            }
            String name = id == null ? null : id.trim();
            // With no specs or no name, check gets a null spec; an id that clears the name and
            // settable gates is then refused as unknown.
            Verdict verdict = check(name, value, specs != null && name != null ? specs.spec(name) : null);
            if (!verdict.taken()) {
                return verdict.problem;
            }
            // The rule is added first so the real encoded size can be measured; past the cap, the
            // previous rule is restored or the new one removed, so a refused set leaves the book
            // as it was.
            Rule was = rules.put(name, new Rule(name, verdict.value, strength));
            if (encode(rules.values()).length > MAX_BYTES) {
                if (was == null) {
                    rules.remove(name);
                } else {
                    rules.put(name, was);
                }
                return "The list would be too long to send: clear some rules first.";
            }
            return null;
        }

        /**
         * The id is trimmed as in set; true only when a rule was actually removed.
         */
        public boolean clear(String id) {
            return id != null && rules.remove(id.trim()) != null;
        }

        public int clearAll() {
            int had = rules.size();
            rules.clear();
            return had;
        }

        /**
         * Replaces the book with every entry of the map under one strength. A TreeMap copy makes
         * the entries go through set in id order, so ids that sort earlier claim space first once
         * the size cap is near.
         */
        public List<String> copy(Map<String, String> values, Strength strength, Specs specs) {
            rules.clear();
            List<String> problems = new ArrayList<>();
            if (values == null) {
                return problems;
            }
            for (Map.Entry<String, String> each : new TreeMap<>(values).entrySet()) {
                String problem = set(each.getKey(), each.getValue(), strength, specs);
                if (problem != null) {
                    problems.add(problem);
                }
            }
            return problems;
        }

        /**
         * Sorted by id, each in the form read accepts back.
         */
        public String[] lines() {
            String[] out = new String[rules.size()];
            int i = 0;
            for (Rule rule : rules.values()) {
                out[i++] = line(rule);
            }
            return out;
        }
    }

    public enum Verb {
        LIST,
        SET,
        CLEAR,
        CLEARALL,
        COPY
    }

    /**
     * The words order recognizes, lowercase and in Verb's order.
     */
    public static final String[] VERBS = {"list", "set", "clear", "clearall", "copy"};

    public static final String COPY_NEEDS_A_PLAYER =
            "Only a player can copy their settings: run it from the game, as an operator.";

    public static final String COPY_NEEDS_NEWER =
            "Your copy of TRMT: Reimagined is too old to send its settings. Update it to copy them.";

    public static final String COPY_NEEDS_AN_OPERATOR =
            "Only an operator can copy their settings to this server.";

    public static final String COPY_UNREADABLE =
            "Your game's settings arrived in a form this server cannot read; nothing changed.";

    public static final String COPY_ASKED = "Asking your game for its TRMT settings.";

    /**
     * The parsed command: on success verb is set and problem is null, and on failure only problem
     * is set. Fields a verb does not use stay null.
     */
    public static final class Order {
        public final Verb verb;

        public final String id;

        public final String value;

        public final Strength strength;

        public final String problem;

        Order(Verb verb, String id, String value, Strength strength, String problem) {
            this.verb = verb;
            this.id = id;
            this.value = value;
            this.strength = strength;
            this.problem = problem;
        }

        static Order wrong(String problem) {
            return new Order(null, null, null, null, problem);
        }
    }

    /**
     * The first word is matched in any case, and each verb needs its own word count: list and
     * clearall stand alone, clear takes one id, copy takes an optional strength that defaults to
     * SUGGEST, and set needs a setting, at least one value word and a strength. The value words
     * are re-joined with single spaces, so "set client.x a b force" gives value "a b". Bad set or
     * copy input gets that verb's usage, and anything else gets USAGE.
     */
    public static Order order(String[] words) {
        if (words == null || words.length == 0) {
            return Order.wrong(USAGE);
        }
        String verb = words[0].toLowerCase(Locale.ROOT);
        if ("list".equals(verb) && words.length == 1) {
            return new Order(Verb.LIST, null, null, null, null);
        }
        if ("clearall".equals(verb) && words.length == 1) {
            return new Order(Verb.CLEARALL, null, null, null, null);
        }
        if ("clear".equals(verb) && words.length == 2) {
            return new Order(Verb.CLEAR, words[1], null, null, null);
        }
        if ("copy".equals(verb) && words.length <= 2) {
            Strength strength = words.length == 2 ? Strength.of(words[1]) : Strength.SUGGEST;
            if (strength == null) {
                return Order.wrong("/trmt clientrules copy [force|suggest]");
            }
            return new Order(Verb.COPY, null, null, strength, null);
        }
        if ("set".equals(verb)) {
            Strength strength = words.length >= 4 ? Strength.of(words[words.length - 1]) : null;
            if (strength == null) {
                return Order.wrong("/trmt clientrules set <setting> <value> force|suggest");
            }
            StringBuilder value = new StringBuilder();
            for (int i = 2; i < words.length - 1; i++) {
                if (value.length() > 0) {
                    value.append(' ');
                }
                value.append(words[i]);
            }
            return new Order(Verb.SET, words[1], value.toString(), strength, null);
        }
        return Order.wrong(USAGE);
    }

    /**
     * A header and then one line per rule in id order; an empty book gives a single hint line
     * instead.
     */
    public static List<String> listed(Book book) {
        List<String> out = new ArrayList<>();
        if (book.size() == 0) {
            out.add("This server sets none of its players' TRMT settings."
                    + " Add one with /trmt clientrules set <setting> <value> force|suggest.");
            return out;
        }
        out.add("This server sets " + book.size() + (book.size() == 1 ? " TRMT setting" : " TRMT settings")
                + " for its players:");
        for (Rule rule : book.rules()) {
            out.add(line(rule));
        }
        return out;
    }

    /**
     * Any strength other than FORCE is worded as suggested.
     */
    public static String setWords(Rule rule) {
        return rule.id + " is now " + (rule.strength == Strength.FORCE ? "forced" : "suggested")
                + " at " + rule.value + " for every player on this server.";
    }

    public static String clearedWords(String id, boolean was) {
        return was
                ? id + " is every player's own again."
                : "This server does not set " + id + ".";
    }

    /**
     * had is the count clearAll returned; zero and one each get their own wording.
     */
    public static String clearedAllWords(int had) {
        return had == 0
                ? "This server sets none of its players' TRMT settings already."
                : "Cleared " + had + (had == 1 ? " rule" : " rules") + ": every player's TRMT settings"
                        + " are their own again.";
    }

    /**
     * taken is worded with singular or plural, and any strength other than FORCE reads as
     * suggests.
     */
    public static String copiedWords(int taken, Strength strength) {
        return "This server now " + (strength == Strength.FORCE ? "forces" : "suggests") + " your "
                + taken + (taken == 1 ? " TRMT setting" : " TRMT settings") + " to every player.";
    }

    /**
     * Turns a map of current values into SUGGEST rules in the map's iteration order. Entries with
     * a null or over-long id or value are skipped and the loop goes on, but it stops for good at
     * the first entry whose worst-case cost would pass MAX_BYTES.
     */
    public static List<Rule> answer(Map<String, String> current) {
        List<Rule> out = new ArrayList<>();
        if (current == null) {
            return out;
        }
        // Starts at 3 for the format byte and the two count bytes encode writes first.
        int size = 3;
        for (Map.Entry<String, String> each : current.entrySet()) {
            String id = each.getKey();
            String value = each.getValue();
            if (id == null || value == null || id.length() > LONGEST_ID || value.length() > LONGEST_VALUE) {
                continue;
            }
            // Worst-case encoded size: two length bytes and up to three bytes a char for each string, plus the strength byte.
            int cost = 5 + id.length() * 3 + value.length() * 3;
            // A 10-character id with a 4-character value costs 5 + 30 + 12 = 47, and later entries
            // are dropped even if they would fit.
            if (size + cost > MAX_BYTES) {
                break;
            }
            size += cost;
            out.add(new Rule(id, value, Strength.SUGGEST));
        }
        return out;
    }

    /**
     * Layout: a format byte, an unsigned-short count, then for each rule the id and the value as
     * writeUTF strings, each behind a two-byte length, and the strength ordinal as one byte. A
     * string too long for writeUTF throws an IOException, which comes out here as
     * IllegalStateException.
     */
    public static byte[] encode(Collection<Rule> rules) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(FORMAT);
            List<Rule> all = rules == null ? Collections.<Rule>emptyList() : new ArrayList<>(rules);
            out.writeShort(all.size());
            for (Rule rule : all) {
                out.writeUTF(rule.id);
                out.writeUTF(rule.value);
                out.writeByte(rule.strength.ordinal());
            }
            out.flush();
        } catch (IOException cannot) {
            throw new IllegalStateException("Writing to memory failed", cannot);
        }
        return bytes.toByteArray();
    }

    /**
     * Null for anything it cannot read in full: fewer than 3 bytes, another format, an unknown
     * strength byte or data cut short. Bytes after the last rule are ignored. Decoded rules are
     * not checked here; Visit.hold runs check on each rule it receives.
     */
    public static List<Rule> decode(byte[] bytes) {
        if (bytes == null || bytes.length < 3) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        try {
            int format = in.readUnsignedByte();
            if (format != FORMAT) {
                return null;
            }
            int count = in.readUnsignedShort();
            // The starting capacity is capped so a large claimed count does not preallocate; the
            // list still grows as rules are actually read.
            List<Rule> out = new ArrayList<>(Math.min(count, 1024));
            for (int i = 0; i < count; i++) {
                String id = in.readUTF();
                String value = in.readUTF();
                int strength = in.readUnsignedByte();
                if (strength >= Strength.values().length) {
                    return null;
                }
                out.add(new Rule(id, value, Strength.values()[strength]));
            }
            return out;
        } catch (IOException cutShort) {
            return null;
        }
    }

    /**
     * Client ids that presets.quality decides: hold drops them when the server also sets
     * presets.quality, and forRead marks quality as custom when any of them is present without it.
     */
    static final String[] QUALITY_MOVES = {
            "client.wearGradations",
            "client.wearRotations",
            "client.maxWearSprites",
            "client.perSurfaceTextures",
    };

    /**
     * Returns an ordered copy of applied, which must not be null. When presets.quality is absent
     * but any QUALITY_MOVES id is present, it adds presets.quality and
     * presets.remembered.qualityLastApplied as "custom", after the existing entries.
     */
    public static Map<String, String> forRead(Map<String, String> applied) {
        Map<String, String> out = new LinkedHashMap<>(applied);
        if (applied.containsKey("presets." + QUALITY)) {
            return out;
        }
        for (String moved : QUALITY_MOVES) {
            if (applied.containsKey(moved)) {
                out.put("presets." + QUALITY, "custom");
                out.put("presets.remembered.qualityLastApplied", "custom");
                break;
            }
        }
        return out;
    }

    /**
     * Keeps the rules received from the server together with the player's own choices. rules holds
     * checked rules in the order they were sent, chosen holds the player's value for suggested
     * ids, and notApplying holds the reason for each dropped id. hold takes each new list, and
     * release drops everything.
     */
    public static final class Visit {
        private final Map<String, Rule> rules = new LinkedHashMap<>();

        /**
         * Read by effective only for ids whose rule is a SUGGEST, in place of the server's value.
         */
        private final Map<String, String> chosen = new HashMap<>();

        private final Map<String, String> notApplying = new LinkedHashMap<>();

        /**
         * Replaces the held rules with sent. Each rule is re-checked, so the list from the server
         * is held to the same checks as a set command: null parts are skipped silently, and
         * refused rules are recorded in notApplying. Returns true when the effective values
         * changed.
         */
        public boolean hold(List<Rule> sent, Specs specs) {
            Map<String, String> before = applied();
            // A copy taken before clearing, so the loop below can compare each id's old and new
            // rule.
            Map<String, Rule> was = new HashMap<>(rules);
            rules.clear();
            notApplying.clear();
            if (sent != null) {
                for (Rule rule : sent) {
                    if (rule == null || rule.id == null || rule.value == null || rule.strength == null) {
                        continue;
                    }
                    Spec spec = specs == null ? null : specs.spec(rule.id);
                    Verdict verdict = check(rule.id, rule.value, spec);
                    if (!verdict.taken()) {
                        notApplying.put(rule.id, verdict.problem);
                        continue;
                    }
                    rules.put(rule.id, new Rule(rule.id, verdict.value, rule.strength));
                }
            }
            // When presets.quality is held, the ids it decides are dropped and noted, even though
            // they passed check.
            if (rules.containsKey("presets." + QUALITY)) {
                for (String moved : QUALITY_MOVES) {
                    if (rules.remove(moved) != null) {
                        notApplying.put(moved,
                                "presets." + QUALITY + " is set by this server too, and decides " + moved + ".");
                    }
                }
            }
            // A player's own choice survives only while the same suggestion stays in place.
            for (String id : new ArrayList<>(chosen.keySet())) {
                Rule now = rules.get(id);
                Rule then = was.get(id);
                // Same means an equal value and strength: moving a suggestion from 4 to 5, or
                // making it forced, discards the player's choice.
                if (now == null || now.strength != Strength.SUGGEST || then == null || !now.equals(then)) {
                    chosen.remove(id);
                }
            }
            // Compared with Map.equals, so order alone does not count as a change.
            return !before.equals(applied());
        }

        public boolean held() {
            return !rules.isEmpty();
        }

        /**
         * The player's choice for a suggested id, otherwise the server's value; null when the id
         * is not held.
         */
        public String effective(String id) {
            Rule rule = rules.get(id);
            if (rule == null) {
                return null;
            }
            if (rule.strength == Strength.SUGGEST && chosen.containsKey(id)) {
                return chosen.get(id);
            }
            return rule.value;
        }

        /**
         * Null for suggested or absent ids.
         */
        public String forced(String id) {
            Rule rule = rules.get(id);
            return rule != null && rule.strength == Strength.FORCE ? rule.value : null;
        }

        /**
         * The server's value, ignoring any player choice.
         */
        public String serverValue(String id) {
            Rule rule = rules.get(id);
            return rule == null ? null : rule.value;
        }

        public boolean suggested(String id) {
            Rule rule = rules.get(id);
            return rule != null && rule.strength == Strength.SUGGEST;
        }

        /**
         * Records a value only for a held suggestion and a non-null value; otherwise it returns
         * false and changes nothing. Choosing the server's own value removes the stored choice, so
         * the id follows the suggestion again. Chosen values are not checked against a spec.
         */
        public boolean chose(String id, String value) {
            Rule rule = rules.get(id);
            if (rule == null || rule.strength != Strength.SUGGEST || value == null) {
                return false;
            }
            if (value.equals(rule.value)) {
                chosen.remove(id);
            } else {
                chosen.put(id, value);
            }
            return true;
        }

        /**
         * Maps each held id to its effective value, in the order the rules were held.
         */
        public Map<String, String> applied() {
            Map<String, String> out = new LinkedHashMap<>();
            for (String id : rules.keySet()) {
                out.put(id, effective(id));
            }
            return out;
        }

        public int count() {
            return rules.size();
        }

        /**
         * A read-only view that changes with the next hold or release.
         */
        public Map<String, String> notApplying() {
            return Collections.unmodifiableMap(notApplying);
        }

        /**
         * Also clears the player's choices, which hold keeps for suggestions that stay unchanged.
         */
        public void release() {
            rules.clear();
            chosen.clear();
            notApplying.clear();
        }
    }
}
