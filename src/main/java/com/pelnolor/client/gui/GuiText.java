package com.pelnolor.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

/** Plain text laid out in the game font. */
final class GuiText {

    private GuiText() { }

    /**
     * Wraps {@code text} into lines no wider than {@code width} pixels: breaks at spaces, keeps
     * line breaks, and cuts a word that alone is too wide. An empty text gives one empty line.
     */
    static List<String> wrap(Font font, String text, int width) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String tried = line.length() == 0 ? word : line + " " + word;
                if (font.width(tried) <= width) {
                    line.setLength(0);
                    line.append(tried);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                // A word wider than the whole line is cut where it stops fitting.
                while (word.length() > 1 && font.width(word) > width) {
                    String part = font.plainSubstrByWidth(word, width);
                    if (part.isEmpty()) part = word.substring(0, 1);
                    lines.add(part);
                    word = word.substring(part.length());
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
