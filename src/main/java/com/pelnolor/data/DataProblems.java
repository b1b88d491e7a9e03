package com.pelnolor.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Where a data problem is said, and says each one at most once per session.
 */
public final class DataProblems {

    /** Where a line goes. Each call is already a complete line. */
    public interface Sink {
        void warn(String line);

        void info(String line);

        void debug(String line);
    }

    /** A sink that keeps its words to itself. */
    public static final Sink QUIET = new Sink() {
        @Override public void warn(String line) { }
        @Override public void info(String line) { }
        @Override public void debug(String line) { }
    };

    /** The most distinct problems said in one session; overflowing it is itself said once. */
    public static final int MOST_SAID = 4096;

    public static final String PREFIX = "TRMTR data: ";

    /**
     * One thing wrong with a file: which file, which entry, where in it, what was wrong, and who to
     * hold to account. {@link #line} is the only place the words are put together.
     */
    public static final class Problem {

        /** What became of the thing the problem names. */
        public enum Outcome {
            /**
             * Both refusals say "refused". line() tells them apart by writing "entry N of" only
             * for ENTRY_REFUSED.
             */
            FILE_REFUSED  ("refused"),
            ENTRY_REFUSED ("refused"),
            IGNORED       ("ignored"),
            SKIPPED       ("skipped");

            /** The word said between {@code TRMTR data:} and the thing. */
            public final String verb;

            Outcome(String verb) { this.verb = verb; }
        }

        /** What became of the thing the problem names. */
        public final Outcome outcome;
        /** Where the file came from. */
        public final DataSource source;
        /** The file, as the jar or pack names it. */
        public final String path;
        /** The entry the problem is in, or 0 when it concerns the file as a whole. */
        public final int entry;
        /** Where in {@link #path} the problem is - 0 where it has no position. */
        public final int line;
        public final int column;
        /** What is wrong, as text. */
        public final String message;
        /** What to do about it, said as the line's last clause; may be null or empty. */
        public final String action;

        Problem(Outcome outcome, DataSource source, String path,
                int entry, int line, int column, String message, String action) {
            this.outcome = outcome;
            this.source = source;
            this.path = path;
            this.entry = entry;
            this.line = line;
            this.column = column;
            this.message = message;
            this.action = action;
        }

        /** The one rendering of a problem as a line. */
        public String line() {
            StringBuilder out = new StringBuilder(PREFIX).append(outcome.verb).append(' ');
            // Example: entry 3 refused gives "TRMTR data: refused entry 3 of <path> ...". IGNORED
            // in entry 3 gives "ignored in entry 3 of <path> ...". Entry 0 names the file alone.
            if (outcome == Outcome.ENTRY_REFUSED) {
                out.append("entry ").append(entry).append(" of ");
            } else if (entry > 0) {
                out.append("in entry ").append(entry).append(" of ");
            }
            out.append(path).append(' ').append(source.where()).append(" - ");
            // A position is written only when line is above 0. The column goes with it and is
            // never written alone.
            if (line > 0) { out.append(JsonValue.where(line, column)).append(": "); }
            out.append(message);
            if (action != null && !action.isEmpty()) { out.append(" - ").append(action); }
            return out.toString();
        }

        @Override
        public String toString() { return line(); }
    }

    private final Sink sink;
    private final Set<String> said = new HashSet<>();
    private boolean full;

    public DataProblems(Sink sink) {
        // A null sink becomes QUIET, so sink is never null afterwards.
        this.sink = sink == null ? QUIET : sink;
    }

    public Sink sink() { return sink; }

    /**
     * Says a structured problem once per session: one source, file, entry, position and message is
     * one warning.
     *
     * @return whether it was said.
     */
    public boolean say(Problem problem) {
        // The outcome and the action are not part of the key. Two problems that differ only in
        // those are said once.
        return warnOnce(problem.source.id() + '|' + problem.path + '|' + problem.entry
                + '|' + problem.line + '|' + problem.column + '|' + problem.message, problem.line());
    }

    /**
     * Passes a line to the sink once per session for an equal {@code key}, and otherwise says
     * nothing.
     *
     * @return whether it was said.
     */
    public boolean warnOnce(String key, String line) {
        // A repeat is refused before the cap is checked, so it returns false quietly even when the
        // set is full.
        if (said.contains(key)) { return false; }
        // Once 4096 distinct keys are held, new keys are neither stored nor said. The overflow
        // notice itself goes out only once per instance.
        if (said.size() >= MOST_SAID) {
            if (!full) {
                full = true;
                sink.warn(PREFIX + "more problems than " + MOST_SAID
                        + " this session; further ones are counted, not said");
            }
            return false;
        }
        said.add(key);
        sink.warn(line);
        return true;
    }

    /** How many distinct things this has said. */
    public int saidCount() { return said.size(); }
}
