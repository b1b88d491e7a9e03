package com.pelnolor.dataload;

import com.pelnolor.data.DataKind;
import com.pelnolor.data.DataProblems;
import com.pelnolor.data.DataTable;
import com.pelnolor.data.Selector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lines of the {@code /trmt data} overview and its block lookups, built from
 * a read. No commands, no chat: whoever asks prints them.
 */
public final class DataReport {

    /** How many entries a list shows before counting the rest. */
    static final int MOST_LISTED = 12;

    private DataReport() {}

    /** One line of a report and how it should look. */
    public static final class Line {

        /** How a line is shown. */
        public enum Tone {
            /** A heading line. */
            HEAD,
            /** One line of plain text. */
            PLAIN,
            /** A refusal or a conflict, also in the log. */
            WARN
        }

        public final Tone tone;
        public final String text;

        Line(final Tone tone, final String text) {
            this.tone = tone;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The whole read at a look: the summary, where from, what was refused or
     * conflicting, and the names the files give that the game does not have. The
     * lists are capped with a count of the rest (the log keeps every line).
     */
    public static List<Line> overview(final DataFiles.Result read, final List<String> notInstalled) {
        final List<Line> out = new ArrayList<>();
        final DataTable table = read.table;
        out.add(new Line(Line.Tone.HEAD, table.summary(notInstalled.size())));
        // sources is empty only when no file was read from anywhere, so the hint names every place
        // files are looked for.
        if (read.sources.isEmpty()) {
            out.add(new Line(Line.Tone.PLAIN, "No data files were found: no mod's jar or resource pack has"
                    + " an assets/<mod>/trmtr folder, and config/trmtr holds none."));
        } else {
            out.add(new Line(Line.Tone.HEAD, "Read from:"));
            for (final Map.Entry<String, Integer> source : read.sources.entrySet()) {
                final int n = source.getValue();
                out.add(new Line(Line.Tone.PLAIN,
                        "  " + source.getKey() + ": " + n + (n == 1 ? " file" : " files")));
            }
        }
        final List<DataProblems.Problem> problems = table.problems();
        if (!problems.isEmpty()) {
            out.add(new Line(Line.Tone.HEAD,
                    "Refused or set aside (" + problems.size() + "), each also in the log:"));
            final List<String> lines = new ArrayList<>();
            for (final DataProblems.Problem problem : problems) {
                lines.add(unprefixed(problem.line()));
            }
            listed(out, lines, Line.Tone.WARN);
        }
        if (!table.conflicts().isEmpty()) {
            out.add(new Line(Line.Tone.HEAD,
                    "Two sources of one layer disagree (" + table.conflicts().size() + "):"));
            final List<String> lines = new ArrayList<>();
            for (final String conflict : table.conflicts()) {
                lines.add(unprefixed(conflict));
            }
            listed(out, lines, Line.Tone.WARN);
        }
        if (!notInstalled.isEmpty()) {
            out.add(new Line(Line.Tone.HEAD, "Named in the files but not installed in this game ("
                    + notInstalled.size() + "):"));
            final StringBuilder names = new StringBuilder("  ");
            // For example, 15 names show the first 12 followed by ", and 3 more".
            final int shown = Math.min(notInstalled.size(), MOST_LISTED);
            for (int i = 0; i < shown; i++) {
                if (i > 0) {
                    names.append(", ");
                }
                names.append(notInstalled.get(i));
            }
            if (notInstalled.size() > shown) {
                names.append(", and ").append(notInstalled.size() - shown).append(" more");
            }
            out.add(new Line(Line.Tone.PLAIN, names.toString()));
        }
        out.add(new Line(Line.Tone.PLAIN,
                "Where a block's values came from: /trmt data <block>, such as /trmt data minecraft:dirt"));
        return out;
    }

    /**
     * What the files say of one block: every target in each layer (the plugins'
     * left out) whose id is the block's and whose properties do not contradict
     * the ones asked for, with all of its facts.
     */
    public static List<Line> block(final DataFiles.Result read, final String id) {
        final List<Line> out = new ArrayList<>();
        // wanted keeps only the id to match targets by. asked keeps the properties for meets().
        final String wanted = idOf(id.trim());
        final Selector asked = Selector.block(id.trim());
        boolean any = false;
        for (final DataKind kind : DataKind.values()) {
            // The plugin layer is left out, as in DataLoad.names().
            if (kind == DataKind.PLUGIN) {
                continue;
            }
            for (final Map.Entry<String, DataTable.Facts> target
                    : read.table.targets(kind).entrySet()) {
                if (idOf(target.getKey()).equals(wanted) && meets(target.getKey(), asked)) {
                    any = true;
                    out.add(new Line(Line.Tone.HEAD, target.getKey() + " (" + kind.folder + "):"));
                    for (final Map.Entry<String, DataTable.Fact> fact
                            : target.getValue().all().entrySet()) {
                        out.add(new Line(Line.Tone.PLAIN, "  " + fact.getKey() + ": " + fact.getValue()));
                    }
                }
            }
        }
        // No layer had a matching target.
        if (!any) {
            out.add(new Line(Line.Tone.PLAIN, "No data file names " + id.trim()
                    + ", so every value it has is TRMTR's own: what detection found and what the settings"
                    + " say."));
        }
        return out;
    }

    /**
     * Whether a file's {@code target} speaks for the block selector asked: true
     * unless a property both name has different values on each side.
     */
    private static boolean meets(final String target, final Selector asked) {
        if (asked == null || asked.properties.isEmpty()) {
            return true;
        }
        // A target may carry a second token after a space; only the first is read as a block
        // selector.
        final int space = target.indexOf(' ');
        final Selector own = Selector.block(space < 0 ? target : target.substring(0, space));
        if (own == null) {
            return true; // not a block-shaped name: nothing to compare by
        }
        for (final Map.Entry<String, String> each : asked.properties.entrySet()) {
            final String value = own.properties.get(each.getKey());
            // A property named on one side only does not exclude. Asking minecraft:oak_log[axis=y]
            // matches a target minecraft:oak_log and minecraft:oak_log[axis=y], but not
            // minecraft:oak_log[axis=x].
            if (value != null && !value.equals(each.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** The line saying how many of a block's states answer for themselves. */
    public static Line statesApart(final int apart, final int every) {
        return new Line(Line.Tone.PLAIN, apart + " of its " + every
                + " states answer for themselves, by their properties.");
    }

    /**
     * The id of a selector as written: anything after a space or from a bracket
     * dropped, and anything from a second colon too.
     */
    static String idOf(final String target) {
        String id = target;
        final int space = id.indexOf(' ');
        if (space >= 0) {
            id = id.substring(0, space); // drop a second token
        }
        final int bracket = id.indexOf('[');
        if (bracket >= 0) {
            id = id.substring(0, bracket);
        }
        // For example, "a:b[c=d] e" gives "a:b", and "a:b:c" gives "a:b". A name with no colon is
        // returned as cut.
        final int first = id.indexOf(':');     // a namespace colon
        final int second = first < 0 ? -1 : id.indexOf(':', first + 1);
        if (second >= 0) {
            id = id.substring(0, second);
        }
        return id;
    }

    /** Drops the log prefix from a line. */
    private static String unprefixed(final String line) {
        // Only this exact prefix is dropped; any other line is shown whole.
        return line.startsWith("TRMTR data: ") ? line.substring("TRMTR data: ".length()) : line;
    }

    private static void listed(final List<Line> out, final List<String> lines, final Line.Tone tone) {
        // For example, 20 lines show 12 in the given tone and then a plain "and 8 more, in the
        // log".
        final int shown = Math.min(lines.size(), MOST_LISTED);
        for (int i = 0; i < shown; i++) {
            out.add(new Line(tone, "  " + lines.get(i)));
        }
        if (lines.size() > shown) {
            out.add(new Line(Line.Tone.PLAIN, "  and " + (lines.size() - shown) + " more, in the log"));
        }
    }
}
