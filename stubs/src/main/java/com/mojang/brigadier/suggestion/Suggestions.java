// Stand-in for Brigadier's Suggestions: the texts offered for the word being typed.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Suggestions {
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    /** The texts offered, each once, in alphabetical order whatever their case. */
    public static Suggestions create(Collection<Suggestion> suggestions) {
        Map<String, Suggestion> once = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            once.putIfAbsent(suggestion.getStart() + " " + suggestion.getText(), suggestion);
        }
        List<Suggestion> sorted = new ArrayList<>(once.values());
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }

}
