// Stand-in for Brigadier's Suggestion: a text offered for a stretch of the command line.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final int start;
    private final int end;
    private final String text;

    public Suggestion(int start, int end, String text) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    /** Where in the line the text goes. */
    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }
}
