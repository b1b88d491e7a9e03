// Stand-in for the game's Font: only what this mod calls.
package net.minecraft.client.gui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;

/** The text face: an AWT font whose widths are the ones text is drawn with. */
public class Font {
    /** The AWT face all screens paint with. */
    public static final java.awt.Font FACE = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private static final FontMetrics METRICS = metrics();

    /** Fractional metrics, as the painter draws with, so a measured width is the drawn width at any scale. */
    private static FontMetrics metrics() {
        java.awt.Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_FRACTIONALMETRICS, java.awt.RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g.getFontMetrics(FACE);
    }

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : METRICS.stringWidth(text);
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of {@code text} that fits in {@code width} pixels. */
    public String plainSubstrByWidth(String text, int width) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= width) end++;
        return text.substring(0, end);
    }
}
