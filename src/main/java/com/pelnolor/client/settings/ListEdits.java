package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The edits that can be made to a list of strings, pure and identical for every
 * kind of list: the same {@code List<String>} the models store, mapped to a new
 * list. The stated limit is {@value #MOST_LINES} lines.
 */
public final class ListEdits {
    private ListEdits() {}

    /** The stated hard limit on how many lines a list may grow to. */
    public static final int MOST_LINES = 1024;

    /** A list this short is shown whole beside its siblings rather than behind its header. */
    public static final int FOLD_MOST = 8;

    /**
     * Whether a list of {@code lines} rows is short enough to be laid out beside
     * its siblings rather than folded behind a header.
     */
    public static boolean foldable(int lines) {
        return lines <= FOLD_MOST;
    }

    /** The list with the line at {@code from} moved to index {@code to}. */
    public static List<String> move(List<String> lines, int from, int to) {
        List<String> out = new ArrayList<>(lines);
        // Out-of-range indexes or a move onto itself give back an unchanged copy rather than
        // throwing.
        if (from < 0 || from >= out.size() || to < 0 || to >= out.size() || from == to) {
            return out;
        }
        // The index to is applied after the removal, so moving [a, b, c] from 0 to 2 gives [b, c,
        // a].
        String moved = out.remove(from);
        out.add(to, moved);
        return out;
    }

    /** The list's lines joined by newlines, the form the clipboard carries. */
    public static String copy(List<String> lines) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                out.append('\n');
            }
            out.append(lines.get(i));
        }
        return out.toString();
    }

    /**
     * The outcome of a paste -- what was added, what was already there, whether
     * the list hit {@value #MOST_LINES} -- so the screen can say what happened.
     */
    public static final class PasteResult {
        public final List<String> lines;
        public final int added;
        public final int alreadyThere;
        public final boolean full;
        private PasteResult(List<String> lines, int added, int alreadyThere, boolean full) {
            this.lines = Collections.unmodifiableList(lines);
            this.added = added;
            this.alreadyThere = alreadyThere;
            this.full = full;
        }
    }

    /**
     * Insert a pasted clipboard into the list: split on newlines, trim every
     * piece, skip what is empty, skip what the list already holds -- checked by
     * exact string equality against the trimmed lines -- and append up to
     * {@value #MOST_LINES}.
     *
     * <p>A clipboard with exactly one non-blank line is split on commas instead,
     * so a block list pasted as {@code A,B} becomes two blocks rather than one
     * named {@code "A,B"}.
     */
    public static PasteResult paste(List<String> into, String clipboard) {
        List<String> out = new ArrayList<>(into);
        // A set, so each piece is looked up rather than searched for in the list.
        Set<String> held = new HashSet<>();
        for (String line : into) {
            if (line != null) {
                // Stored by trimmed text, so an existing " A " makes a pasted "A" count as already
                // there. A null line stays in the list but matches nothing.
                held.add(line.trim());
            }
        }
        if (clipboard == null) {
            return new PasteResult(out, 0, 0, false);
        }
        // Every newline form, so a CR-only copy still splits into lines.
        String[] pieces = clipboard.split("\r\n|\r|\n", -1);
        int written = 0;
        for (String piece : pieces) {
            if (!piece.trim().isEmpty()) {
                written++;
            }
        }
        // Only non-blank pieces are counted, so "A,B" followed by a newline is still one line; the
        // comma pieces are trimmed, so that newline falls away.
        if (written == 1) {
            pieces = clipboard.split(",", -1);
        }
        int added = 0;
        int alreadyThere = 0;
        boolean full = false;
        for (String piece : pieces) {
            String line = piece.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (held.contains(line)) {
                alreadyThere++;
                continue;
            }
            // The limit is met only by a line that would be added, so pasting nothing but repeats
            // into a full list reports full as false.
            if (out.size() >= MOST_LINES) {
                full = true;
                break;
            }
            out.add(line);
            // Added to the set as well, so the same piece twice in one paste counts once as added
            // and once as already there.
            held.add(line);
            added++;
        }
        return new PasteResult(out, added, alreadyThere, full);
    }
}
