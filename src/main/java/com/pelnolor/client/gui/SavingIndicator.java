/*
 * Maps a strip in the right quarter of the settings layout's done rectangle, near the screen
 * bottom, from GUI units to pixels and counts its pixel rows not filled with one flat color.
 * cornerRows gives the strip's row total, and hides picks out pausing screens whose class name
 * starts with the package prefix.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.SettingsGeometry;

import net.minecraft.client.gui.screens.Screen;

public final class SavingIndicator {

    static final String OURS = "com.pelnolor.";

    static final int WORDS_TOP = 14;
    static final int WORDS_BOTTOM = 5;

    private SavingIndicator() {}

    public static boolean hiddenOver(Screen under) {
        return under != null && hides(under.getClass().getName(), under.isPauseScreen());
    }

    static boolean hides(String className, boolean pausesTheGame) {
        return pausesTheGame && className != null && className.startsWith(OURS);
    }

    static int[] corner(int guiWidth, int guiHeight, int pixelWidth, int pixelHeight) {
        if (guiWidth <= 0 || guiHeight <= 0) return null;
        SettingsGeometry.Rect done = SettingsGeometry.of(guiWidth, guiHeight, false, false).done;
        // One ratio, width pixels per GUI unit, scales both axes: a 400-wide GUI over 800 pixels
        // gives 2, so GUI x 300 lands on pixel 600; starts round up and ends round down.
        double scale = (double) pixelWidth / guiWidth;
        int x0 = (int) Math.ceil((done.x0 + (done.x1 - done.x0) * 3 / 4) * scale);
        int x1 = Math.min(pixelWidth, (int) Math.floor((done.x1 - 1) * scale));
        int y0 = (int) Math.ceil(Math.max(done.y0 + 1, guiHeight - WORDS_TOP) * scale);
        int y1 = Math.min(
                pixelHeight, (int) Math.floor(Math.min(done.y1 - 1, guiHeight - WORDS_BOTTOM) * scale));
        if (x1 - x0 < 2 || y1 <= y0) return null;
        return new int[] {x0, y0, x1, y1};
    }

    public static int rowsWrittenOver(
            int[] pixels, int pixelWidth, int pixelHeight, int guiWidth, int guiHeight) {
        int[] at = corner(guiWidth, guiHeight, pixelWidth, pixelHeight);
        // Gives -1 when there is no strip or the buffer is shorter than a full frame, where
        // cornerRows gives 0.
        if (at == null || pixels == null
                || pixels.length < pixelWidth * pixelHeight) return -1;
        int written = 0;
        for (int y = at[1]; y < at[3]; y++) {
            // The row's leftmost strip pixel is its ground; the first pixel differing from it
            // counts the row once.
            int ground = pixels[y * pixelWidth + at[0]];
            for (int x = at[0] + 1; x < at[2]; x++) {
                if (pixels[y * pixelWidth + x] != ground) {
                    written++;
                    break;
                }
            }
        }
        return written;
    }

    public static int cornerRows(int pixelWidth, int pixelHeight, int guiWidth, int guiHeight) {
        int[] at = corner(guiWidth, guiHeight, pixelWidth, pixelHeight);
        return at == null ? 0 : at[3] - at[1];
    }

    public interface Lit {
        void trmt$lightSavingIndicator();
    }
}
