package com.pelnolor.client.gui;

import com.pelnolor.client.settings.ListLine;
import com.pelnolor.client.settings.SearchWords;
import com.pelnolor.client.settings.Slicer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

/**
 * A picker list: entries gathered from a source, sorted, filtered by a search query, and pressed to take
 * their lines.
 */
public final class PickerList {

    private PickerList() {
    }

    /** What a picker offers. */
    public enum Kind {
        BLOCK,
        /** Blocks, offered without an every-metadata line. */
        BLOCK_NO_META,
        ITEM,
        FLUID,
        ENCHANTMENT,
        MOB,
        SPRITE,
        DIMENSION,
        ORE,
        POOL
    }

    /** One list line and what paints it: a display name, an id, its search words and a picture. */
    static final class Entry {
        /** The line handed on when pressed. */
        final String line;
        /** A block's every-metadata line, null for anything else. */
        final String every;
        /** The name the line shows with; the id when no name is given. */
        final String name;
        /** The entry's id. */
        final String id;
        /** What paints the row. */
        final Object picture;
        /** The search words of the name and of the id. */
        final List<String> words;
        /** The name lower-cased, sorted by. */
        final String sortName;

        Entry(String line, String every, String name, String id, Object picture) {
            this.line = line;
            this.every = every;
            // An empty or null name falls back to the id, which also sets what is sorted and
            // searched by.
            this.name = name == null || name.isEmpty() ? id : name;
            this.id = id;
            this.picture = picture;
            this.sortName = this.name == null ? "" : this.name.toLowerCase(Locale.ROOT);
            List<String> cut = new ArrayList<>(SearchWords.words(this.name));
            cut.addAll(SearchWords.words(id));
            this.words = Collections.unmodifiableList(cut);
        }

        @Override
        public String toString() {
            return line;
        }
    }

    /** The order every list reads in: by lower-cased name, then by line. */
    static final Comparator<Entry> ORDER = new Comparator<Entry>() {
        @Override
        public int compare(Entry one, Entry other) {
            int byName = one.sortName.compareTo(other.sortName);
            // Equal names are ordered by line, so the order does not depend on the order they were
            // gathered in.
            return byName != 0 ? byName : one.line.compareTo(other.line);
        }
    };

    /** The scroll offset a press or drag at {@code y} on a scrollbar track asks for, with the thumb grabbed at
     *  its middle, clamped to the scroll range. */
    static int barScroll(int y, int trackTop, int trackHeight, int content, int view) {
        // The thumb size takes the view as the track's height. For example, a 100-pixel view and
        // track over 400 of content give a thumb of 25, a travel of 75, and a range of 0 to 300. A
        // press 50 pixels down asks for (50 - 12) * 300 / 75 = 152.
        int size = Math.max(16, view * view / Math.max(1, content));
        int travel = Math.max(1, trackHeight - size);
        int most = Math.max(0, content - view);
        return Math.max(0, Math.min(most, (y - trackTop - size / 2) * most / travel));
    }

    /** A metadata variant of a block: its metadata, its name or null, and its picture. */
    static final class Variant {
        final int meta;
        final String name;
        final Object picture;
        Variant(int meta, String name, Object picture) {
            this.meta = meta;
            this.name = name;
            this.picture = picture;
        }
    }

    /** A block's entries: none for no id or no variant; the bare id when metadata is not taken or there is a
     *  single variant; otherwise one entry per variant, each carrying the every-metadata line (metadata -2). */
    static List<Entry> forBlock(String id, List<Variant> variants, boolean takesMeta) {
        List<Entry> out = new ArrayList<>();
        if (id == null || variants == null || variants.isEmpty()) {
            return out;
        }
        // A single variant gives the bare id, named and pictured by that variant.
        if (!takesMeta || variants.size() == 1) {
            Variant first = variants.get(0);
            out.add(new Entry(id, null, first.name, id, first.picture));
            return out;
        }
        // All variants share one every-metadata line, so holding it marks every one of them as
        // held.
        String every = ListLine.block(id, -2);
        for (Variant variant : variants) {
            String line = ListLine.block(id, variant.meta);
            out.add(new Entry(line, every, variant.name, line, variant.picture));
        }
        return out;
    }

    /** The words a search query is made of, per {@link SearchWords#words}. */
    static List<String> queryWords(String query) {
        return SearchWords.words(query);
    }

    /** Whether every query word is the start of some word of the entry. */
    static boolean matches(Entry entry, List<String> query) {
        outer:
        for (String word : query) {
            for (String name : entry.words) {
                // This is a prefix match on each word. An empty query list matches every entry.
                if (name.startsWith(word)) {
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    /** The entries a query shows, in their given order; nothing typed shows every entry. */
    static List<Entry> filter(List<Entry> all, String query) {
        List<String> words = queryWords(query);
        if (words.isEmpty()) {
            // A copy is returned, so changing the result leaves the gathered entries untouched.
            return new ArrayList<>(all);
        }
        List<Entry> out = new ArrayList<>();
        for (Entry entry : all) {
            if (matches(entry, words)) {
                out.add(entry);
            }
        }
        return out;
    }

    /** A line as it is compared: trimmed and lower-cased. */
    static String held(String line) {
        return line == null ? "" : line.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Entries made from a source in slices, kept in {@link #ORDER}. Each step first merges what the previous
     * step gathered, then walks sources while the slicer allows.
     */
    static final class Gathering {
        private final Iterator<?> sources;
        private final Function<Object, List<Entry>> make;
        /** How many sources there are in all. */
        final int total;
        private int done;
        private boolean finished;
        private List<Entry> entries = new ArrayList<>();
        private List<Entry> pending = new ArrayList<>();
        private int version;
        /** Sources whose entries could not be made. */
        private int failures;
        /** The source that took longest to make, how long it took, and how many entries it gave. */
        Object slowest;
        long slowestNanos;
        int slowestGave;
        /** The longest a merge into the held entries took. */
        long mergeNanos;

        Gathering(Collection<?> sources, Function<Object, List<Entry>> make) {
            // The sources are copied before walking, so later changes to the caller's collection
            // do not disturb the walk. The total is the size at construction.
            this.sources = new ArrayList<>(sources).iterator();
            this.total = sources.size();
            this.make = make;
        }

        /** Runs one slice; false when everything was already gathered and merged. */
        boolean step(Slicer slicer) {
            if (finished()) {
                return false;
            }
            // Entries gathered in one step are merged only at the start of the next, and only when
            // the slicer still allows, so they appear a step later.
            if (!pending.isEmpty() && slicer.more()) {
                long merging = System.nanoTime();
                entries = merge(entries, pending);
                pending = new ArrayList<>();
                version++;
                mergeNanos = Math.max(mergeNanos, System.nanoTime() - merging);
            }
            // Once every source is walked, a step only merges; finished() stays false until
            // pending is empty.
            if (finished) {
                return true;
            }
            List<Entry> fresh = new ArrayList<>();
            while (slicer.more()) {
                if (!sources.hasNext()) {
                    finished = true;
                    break;
                }
                Object source = sources.next();
                done++;
                long started = System.nanoTime();
                int gave = 0;
                // A source that throws is counted and skipped, and the walk goes on.
                try {
                    List<Entry> made = make.apply(source);
                    if (made != null) {
                        fresh.addAll(made);
                    }
                    gave = made == null ? 0 : made.size();
                } catch (Throwable hostile) {
                    failures++;
                }
                long took = System.nanoTime() - started;
                // The slowest source may be one that failed; it then records 0 entries given.
                if (took > slowestNanos) {
                    slowestNanos = took;
                    slowest = source;
                    slowestGave = gave;
                }
            }
            // This is checked even when the slicer stopped the walk, so the step after does not
            // walk again just to find the end.
            if (!sources.hasNext()) {
                finished = true;
            }
            if (!fresh.isEmpty()) {
                // Each batch is sorted before merging, so pending stays in ORDER and merges in one
                // walk.
                Collections.sort(fresh, ORDER);
                pending = merge(pending, fresh);
            }
            return true;
        }

        /** Two runs in {@link #ORDER}, one walk. */
        private static List<Entry> merge(List<Entry> held, List<Entry> fresh) {
            List<Entry> out = new ArrayList<>(held.size() + fresh.size());
            int i = 0;
            int j = 0;
            while (i < held.size() && j < fresh.size()) {
                // On a tie the held entry goes first, so entries already merged keep their place
                // ahead of equal newcomers.
                if (ORDER.compare(held.get(i), fresh.get(j)) <= 0) {
                    out.add(held.get(i++));
                } else {
                    out.add(fresh.get(j++));
                }
            }
            while (i < held.size()) {
                out.add(held.get(i++));
            }
            while (j < fresh.size()) {
                out.add(fresh.get(j++));
            }
            return out;
        }

        boolean finished() {
            return finished && pending.isEmpty();
        }

        /** Sources walked so far, whether their entries were made or not. */
        int done() {
            return done;
        }

        /** Sources whose entries could not be made. */
        int failures() {
            return failures;
        }

        /** Climbs whenever new entries are merged in. */
        int version() {
            return version;
        }

        /** Every entry merged so far. */
        List<Entry> entries() {
            return entries;
        }
    }

    /**
     * A picker's rows as they stand: the search text, the filtered entries, and which lines are already held,
     * refiltered only when the query or the gathered entries change.
     */
    static final class Model {
        final Kind kind;
        private final Gathering source;
        private final Set<String> held = new HashSet<>();
        private String query = "";
        private List<Entry> shown = new ArrayList<>();
        private int seen = -1;
        private String seenQuery;
        private String ticked;
        private long tickedAt;

        Model(Kind kind, Gathering source, Collection<String> already) {
            this.kind = kind;
            this.source = source;
            if (already != null) {
                for (String line : already) {
                    held.add(PickerList.held(line));
                }
            }
        }

        void query(String text) {
            this.query = text == null ? "" : text;
        }

        String query() {
            return query;
        }

        /** The filtered entries, recomputed only when the entries or the query changed. */
        List<Entry> shown() {
            // The first call always filters, because seen starts at -1 and seenQuery at null.
            if (source.version() != seen || !query.equals(seenQuery)) {
                shown = PickerList.filter(source.entries(), query);
                seen = source.version();
                seenQuery = query;
            }
            return shown;
        }

        /** Whether the entry's line, or its every-metadata line when {@code every}, is already held. */
        boolean holds(Entry entry, boolean every) {
            String line = every ? entry.every : entry.line;
            // Lines are compared trimmed and lower-cased, as the held set stores them.
            return line != null && held.contains(PickerList.held(line));
        }

        /** Whether the entry offers an every-metadata line. */
        boolean offersEvery(Entry entry) {
            return entry.every != null && kind != Kind.BLOCK_NO_META;
        }

        /** Takes {@code entry}'s line, or its every-metadata line when {@code every}. Returns the line taken, or
         *  null when nothing changes: no every-metadata line is offered, or the line is already held. */
        String press(Entry entry, boolean every, long now) {
            if (every && !offersEvery(entry)) {
                return null;
            }
            if (holds(entry, every)) {
                return null;
            }
            String line = every ? entry.every : entry.line;
            // The line is marked held at once, so pressing the same entry again returns null.
            held.add(PickerList.held(line));
            ticked = line;
            tickedAt = now;
            return line;
        }

        /** Whether the list closes after a take: it stays open while shift is held. */
        static boolean closes(boolean shift) {
            return !shift;
        }

        /** Whether {@code entry} was taken by the last press less than a second ago. */
        boolean ticked(Entry entry, long now) {
            // A tick on the every-metadata line matches every variant that carries it, so all of
            // them show the tick together.
            return ticked != null && now - tickedAt < 1_000 && (ticked.equals(entry.line)
                    || (entry.every != null && ticked.equals(entry.every)));
        }

        Gathering source() {
            return source;
        }

    }

}
