package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Finds option entries.  Built once from the entries it is given, each entry ranked
 * by where its words matched.
 *
 * The ranking is a weighted scoring: a match in a more prominent field earns more, a
 * word opening a word of the name earns most.  An entry is shown only when every word
 * of the query opens a word of the name, key, tab, summary or comment, and the score
 * decides the order; the name is what shows.  An empty query matches nothing.
 */
public final class SettingsIndex {

    /** One thing findable: where it sits, its names, and the words each of them holds. */
    public static final class Entry {
        public final String tab; // the tab the entry sits on
        public final String category; // the category the key belongs to
        public final String key; // the entry key within the category
        public final String shown; // the name, as the player reads it
        public final String summary; // the summary line ("" when none is given)
        public final String comment; // the comment text

        // word lists per field; the field order IS the ranking order: a word opening the name beats one opening the key,
        // the key beats the tab, the tab beats the summary, the summary beats the comment
        final List<List<String>> words;
        /** Breaks ties between equal scores, lower first. */
        public final int order;

        public Entry(String tab, String category, String key, String shown, String comment, int order) {
            this(tab, category, key, shown, "", comment, order);
        }

        public Entry(String tab, String category, String key, String shown, String summary, String comment,
                int order) {
            this.tab = tab;
            this.category = category;
            this.key = key;
            this.shown = shown;
            this.summary = summary;
            this.comment = comment;
            this.order = order;
            // The order of these lists must match WEIGHTS, because list i is scored with
            // WEIGHTS[i]. Reordering one without the other changes the ranking.
            this.words = new ArrayList<>();
            words.add(SearchWords.words(shown));
            words.add(SearchWords.words(key));
            words.add(SearchWords.words(tab));
            words.add(SearchWords.words(summary));
            words.add(SearchWords.words(comment));
        }

        /** The category and the key, joined by a dot. */
        public String id() {
            return category + "." + key;
        }
    }

    /** A search result: the entry, its score, and the spans of its name that matched - so the row can light them. */
    public static final class Hit {
        public final Entry entry;
        public final int score;
        public final List<int[]> nameSpans;

        Hit(Entry entry, int score, List<int[]> nameSpans) {
            this.entry = entry;
            this.score = score;
            this.nameSpans = nameSpans;
        }
    }

    private final List<Entry> entries;

    /** Field weights, most -> least: a word opening the name beats one on the key, then tab, then the summary, then the comment. */
    public static final int NAME = 100, KEY = 80, TAB = 60, SUMMARY = 40, COMMENT = 10;

    private static final int[] WEIGHTS = {NAME, KEY, TAB, SUMMARY, COMMENT};

    public SettingsIndex(List<Entry> entries) {
        // The entries are copied, so later changes to the caller's list do not reach the index.
        this.entries = new ArrayList<>(entries);
    }

    public int size() {
        return entries.size();
    }

    /** The entries a query matches, best first.  Empty for an empty query. */
    public List<Hit> find(String query) {
        List<Hit> hits = new ArrayList<>();
        List<String> wanted = SearchWords.queryWords(query);
        if (wanted.isEmpty()) return hits;
        for (Entry entry : entries) {
            // Any query word found in no field scores 0, so a score above 0 means every word was
            // found.
            int score = SearchWords.score(wanted, entry.words, WEIGHTS);
            if (score > 0) hits.add(new Hit(entry, score, SearchWords.spans(query, entry.shown)));
        }
        Collections.sort(hits, new Comparator<Hit>() {
            @Override
            public int compare(Hit a, Hit b) {
                // A higher score comes first. The values are compared, never subtracted, so
                // extreme scores or orders cannot overflow.
                if (a.score != b.score) return a.score > b.score ? -1 : 1;
                // Equal scores fall back to order. Collections.sort is stable, so equal orders
                // keep the entries' given order.
                return a.entry.order < b.entry.order ? -1 : (a.entry.order == b.entry.order ? 0 : 1);
            }
        });
        return hits;
    }
}
