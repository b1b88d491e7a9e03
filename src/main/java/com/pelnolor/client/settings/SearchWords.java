package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The matching every option finder shares.  A query reaches an option through the
 * words inside its names, never through letters that merely appear in the middle of
 * a word, so typing {@code banana} finds “Grey Banana” and “Banana Yellow” but not
 * “Wildbanana”.  The gate and the ranking ask the same thing: an option is shown only
 * when every word of the query opens a word of one of its names, and it is ranked by
 * the weights of the names those words open.
 *
 * <p>The words are read out of a name, not split from it.  A name breaks where it
 * reads apart to us – on a space, a hyphen, an underscore, or a capital that opens the
 * next word – and the capital may continue an initialism, so {@code GBPrice} carries
 * {@code GB} and {@code Price} together.  The case is lost, never the words, which is
 * why the search folds a name and its queries both.
 */
public final class SearchWords {

    private SearchWords() {}

    /**
     * The words of a name, lowercased: a maximal run of letters and digits is one word,
     * unless a capital opens one of its own.  A capital after a lowercase letter or a
     * digit always does ({@code banana2Yellow}); a capital after a capital only when it
     * opens a new lowercase stretch, which leaves an initialism whole but lets
     * {@code GBPrice} fall to {@code GB} and {@code Price}.  Nothing else ends a word but
     * a character that is no letter or digit.
     */
    public static List<String> words(String name) {
        List<String> words = new ArrayList<>();
        // A null name has no words, so a null field never matches and never scores.
        if (name == null) return words;
        for (int[] span : tokens(name)) {
            // Each word is cut from the original name before lowercasing, so the spans from tokens
            // stay valid offsets into the name.
            words.add(name.substring(span[0], span[1]).toLowerCase(Locale.ROOT));
        }
        return words;
    }

    /** The words of a name as begin/end spans, for drawing what matched. */
    static List<int[]> tokens(String name) {
        List<int[]> spans = new ArrayList<>();
        char[] chars = name.toCharArray();
        int start = -1;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // A character that is no letter or digit closes any open word and belongs to none.
            if (!Character.isLetterOrDigit(c)) {
                if (start >= 0) spans.add(new int[] {start, i});
                start = -1;
                continue;
            }
            // A boundary is only tested inside an open word, so chars[i - 1] is always a letter or
            // digit here and never out of range.
            if (start >= 0 && boundary(chars, i)) {
                spans.add(new int[] {start, i});
                start = i;
            }
            if (start < 0) start = i;
        }
        // A word that runs to the end of the name is closed here.
        if (start >= 0) spans.add(new int[] {start, chars.length});
        return spans;
    }

    private static boolean boundary(char[] chars, int i) {
        char c = chars[i];
        if (!Character.isUpperCase(c)) return false;
        char before = chars[i - 1];
        // A digit after a letter does not break a word, so banana2Yellow gives banana2 and Yellow.
        if (Character.isLowerCase(before) || Character.isDigit(before)) return true;
        // In GBPrice the P follows the capital B and is followed by the lowercase r, so the word
        // breaks there and gives GB and Price. A trailing initialism such as PriceGB stays whole.
        return Character.isUpperCase(before)
                && i + 1 < chars.length && Character.isLowerCase(chars[i + 1]);
    }

    /** The query’s words, case dropped and an empty query reaching no name. */
    static List<String> queryWords(String query) {
        return words(query);
    }

    /**
     * Whether every word of the query opens a word of one of the name’s fields.  An
     * empty query matches nothing.
     */
    public static boolean matches(String query, String... fields) {
        List<String> wanted = queryWords(query);
        // With an empty query every word would be trivially found, so it is turned away here.
        if (wanted.isEmpty()) return false;
        List<List<String>> split = new ArrayList<>();
        for (String field : fields) split.add(words(field));
        // Each query word may be found in a different field, but each must be found in some field.
        for (String word : wanted) if (!found(word, split)) return false;
        return true;
    }

    private static boolean found(String word, List<List<String>> fields) {
        for (List<String> words : fields) if (starts(word, words)) return true;
        return false;
    }

    static boolean starts(String word, List<String> field) {
        // This is a prefix test on whole words, which is why banana does not reach Wildbanana.
        for (String one : field) if (one.startsWith(word)) return true;
        return false;
    }

    /**
     * How strongly the name answers the query: the sum, over the query’s words, of the
     * weight of the heaviest field holding a word that one of them opens.  A query word
     * found in no field scores the whole query zero.
     */
    public static int score(String query, String[] fields, int[] weights) {
        List<String> wanted = queryWords(query);
        if (wanted.isEmpty()) return 0;
        List<List<String>> split = new ArrayList<>();
        for (String field : fields) split.add(words(field));
        return score(wanted, split, weights);
    }

    static int score(List<String> wanted, List<List<String>> fields, int[] weights) {
        if (wanted.isEmpty()) return 0;
        int total = 0;
        for (String word : wanted) {
            int best = 0;
            for (int i = 0; i < fields.size(); i++) {
                // Weights are indexed alongside the fields, so there must be at least as many
                // weights as fields. A weight of zero or less can never raise best, so a field
                // with such a weight never counts.
                if (weights[i] > best && starts(word, fields.get(i))) best = weights[i];
            }
            // A missing word zeroes the whole score, so a positive score is the same test as
            // matches. For example, grey ban against the name Grey Banana at weight 100 scores
            // 200.
            if (best == 0) return 0;
            total += best;
        }
        return total;
    }

    /**
     * The parts of a name worth lighting up, as begin/end offsets: every word that opens
     * on a query word, lit from its start to the end of the longest such query word.  A
     * query of {@code bana} lights {@code Bana} in {@code Banana Yellow} and nothing in
     * {@code Wildbanana}, because only a word that opens on it matches.
     */
    public static List<int[]> spans(String query, String name) {
        List<int[]> spans = new ArrayList<>();
        List<String> wanted = queryWords(query);
        if (wanted.isEmpty() || name == null) return spans;
        for (int[] word : tokens(name)) {
            // Each word is lowercased on its own, so the spans keep offsets into the original
            // name.
            String text = name.substring(word[0], word[1]).toLowerCase(Locale.ROOT);
            int reach = 0;
            for (String one : wanted) {
                // When several query words open the same word, the longest decides how far it is
                // lit.
                if (text.startsWith(one) && one.length() > reach) reach = one.length();
            }
            // Lowercasing can change a word's length, so the span is capped at the word's own end.
            if (reach > 0) spans.add(new int[] {word[0], Math.min(word[1], word[0] + reach)});
        }
        return spans;
    }
}
