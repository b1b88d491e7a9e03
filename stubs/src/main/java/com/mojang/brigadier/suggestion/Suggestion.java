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

    public String getText() {
        return text;
    }

    /** The line with this suggestion in place of the stretch it is for. */
    public String apply(String input) {
        return input.substring(0, start) + text + (end < input.length() ? input.substring(end) : "");
    }
}
