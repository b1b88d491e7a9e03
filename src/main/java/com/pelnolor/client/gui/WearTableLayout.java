package com.pelnolor.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

/** The wear table's shape, computed without a font: the panel, the table's body,
 * the legend band, the buttons, and the legend's lines, wrapped at the measure
 * handed in. */
final class WearTableLayout {

    static final int PANEL_MAX = 420;
    static final int PANEL_TOP = 18;
    /** HEADER_H: the space above the table's body. ROW_H: the least body height
     * that holds one row. LINE_H: the height of one legend line. */
    static final int HEADER_H = 45;
    static final int LINE_H = 10;
    static final int ROW_H = 26;
    static final int BUTTON_H = 20;
    static final int MIN_WIDTH = 320;
    static final int MIN_HEIGHT = 240;

    final int width;
    final int height;
    final int panelWidth;
    final int panelLeft;
    final int panelTop;
    final int panelBottom;
    final int bodyTop;
    final int bodyBottom;
    final int ruleY;
    final int legendLeft;
    final int legendRoom;
    final int legendTop;
    final int buttonTop;
    final List<String> lines;

    /** The panel's width: 4px off each of the screen's walls, at most PANEL_MAX. */
    static int panelWidth(int width) {
        // For example, width 320 gives 312 and width 1000 gives 420.
        return Math.min(width - 8, PANEL_MAX);
    }

    static int panelLeft(int width) {
        // This centres the panel: at width 320 it is 160 - 156 = 4.
        return width / 2 - panelWidth(width) / 2;
    }

    /** Where the buttons sit: 28 above the screen's bottom. */
    static int buttonTop(int height) {
        return height - 28;
    }

    /** Where the legend's lines stop being allowed to flow: the panel keeps a 6px
     * margin back of each side. */
    static int legendRoom(int width) {
        return panelWidth(width) - 12;
    }

    /** The shape for {@code width × height} whose legend is {@code sentences};
     * {@code measure} is the rendered width of one wrapped line. */
    static WearTableLayout of(int width, int height, List<String> sentences,
                              ToIntFunction<String> measure) {
        List<String> lines = new ArrayList<>();
        int room = legendRoom(width);
        for (String sentence : sentences) {
            lines.addAll(wrap(sentence, room, measure));
        }
        return new WearTableLayout(width, height, lines);
    }

    private WearTableLayout(int width, int height, List<String> lines) {
        this.width = width;
        this.height = height;
        this.panelWidth = panelWidth(width);
        this.panelLeft = panelLeft(width);
        this.panelTop = PANEL_TOP;
        this.buttonTop = buttonTop(height);
        // The panel's floor keeps 6 clear of the buttons.
        this.panelBottom = buttonTop - 6;
        this.bodyTop = panelTop + HEADER_H;
        this.legendLeft = panelLeft + 6;
        this.legendRoom = legendRoom(width);
        this.lines = Collections.unmodifiableList(lines);
        // The legend band is anchored to the panel's floor and grows upward, one LINE_H per line.
        // At height 240 with 3 lines, buttonTop is 212, panelBottom 206, legendTop 174, ruleY 170
        // and bodyBottom 168.
        this.legendTop = panelBottom - 2 - lines.size() * LINE_H;
        this.ruleY = legendTop - 4;
        // The max stops the body from inverting when the legend is tall, and misfit reports a body
        // shorter than ROW_H.
        this.bodyBottom = Math.max(bodyTop, ruleY - 2);
    }

    /** The y of legend line {@code i}: the band runs from {@link #legendTop} to
     * the panel's floor, one line per {@link #LINE_H}. */
    int lineY(int i) {
        return legendTop + i * LINE_H;
    }

    /** {@code text} broken at spaces so no line is wider than {@code room} by
     * {@code measure}; a word wider than the room is broken apart rather than run
     * off the panel. */
    static List<String> wrap(String text, int room, ToIntFunction<String> measure) {
        List<String> out = new ArrayList<>();
        String line = "";
        // Splitting a blank or empty text yields one empty word, which the check below skips.
        for (String word : text.trim().split(" +")) {
            if (word.isEmpty()) {
                continue;
            }
            String joined = line.isEmpty() ? word : line + " " + word;
            if (measure.applyAsInt(joined) <= room) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) {
                out.add(line);
            }
            line = word;
            // The length limit lets a single character wider than the room stand alone, so this
            // loop always ends. The remainder stays open, and the next word may join it.
            while (measure.applyAsInt(line) > room && line.length() > 1) {
                int cut = line.length() - 1;
                // cut never drops below 1, so each piece takes at least one character.
                while (cut > 1 && measure.applyAsInt(line.substring(0, cut)) > room) {
                    cut--;
                }
                out.add(line.substring(0, cut));
                line = line.substring(cut);
            }
        }
        if (!line.isEmpty()) {
            out.add(line);
        }
        return out;
    }

    /** The ways the table's lines can end up not fit for the room, or null when
     * they fit: a legend line wider than the room, lines that aren't the
     * sentences whole, the legend spilling past the panel's sides, the band
     * overlapping the table's body, a body shorter than one row, the legend
     * running below the panel, the panel reaching the buttons, or the buttons
     * running off the screen. */
    String misfit(List<String> sentences, ToIntFunction<String> measure) {
        // The sentences joined, to check that the lines hold every word in order.
        StringBuilder words = new StringBuilder();
        for (String sentence : sentences) {
            // Each piece gets a leading space and squeezed collapses the runs. A word broken apart
            // by wrap gains an inner space here and fails this check.
            words.append(' ').append(sentence.trim());
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            int w = measure.applyAsInt(line);
            if (w > legendRoom) {
                return "legend line " + (i + 1) + " is " + w + " wide in " + legendRoom + ": " + line;
            }
            shown.append(' ').append(line);
        }
        if (!squeezed(shown.toString()).equals(squeezed(words.toString()))) {
            return "the legend's lines are not its sentences whole";
        }
        if (legendLeft < panelLeft || legendLeft + legendRoom > panelLeft + panelWidth) {
            return "the legend runs outside the panel's sides";
        }
        // bodyBottom is at least bodyTop, so the rule meets the body only when the legend has
        // pushed up past bodyTop.
        if (ruleY <= bodyBottom || legendTop <= ruleY) {
            return "the legend band overlaps the table's body";
        }
        if (bodyBottom - bodyTop < ROW_H) {
            return "the table's body is " + (bodyBottom - bodyTop) + " high, less than one row";
        }
        // The slot after the last line must not pass the 2px margin above the panel's floor.
        if (lineY(lines.size()) > panelBottom - 2) {
            return "the legend runs below the panel";
        }
        if (panelBottom + 1 >= buttonTop) {
            return "the panel reaches the buttons";
        }
        if (buttonTop + BUTTON_H > height) {
            return "the buttons run off the screen";
        }
        return null;
    }

    private static String squeezed(String text) {
        return text.trim().replaceAll(" +", " ");
    }
}
