/*
 * Measures a pixel rectangle read through a callback: rowsUndimmed counts rows with any channel
 * above DIM_CEILING, rowsNotOpaque counts rows that are not a varied pattern repeating every
 * period pixels.
 */
package com.pelnolor.client.gui;

import java.util.function.IntBinaryOperator;

import net.minecraft.client.Minecraft;

public final class ScreenBackdrop {

    public static final int DIM_CEILING = 80;

    public static final int CLOTH_TILE = 32;

    public static final int CORNER = 8;

    private ScreenBackdrop() {}

    public static boolean overWorld() {
        return Minecraft.getInstance().level != null;
    }

    public static int rowsUndimmed(IntBinaryOperator px, int x0, int y0, int x1, int y1) {
        int rows = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = px.applyAsInt(x, y);
                // Brightness is the largest of the three low bytes, with the top byte ignored.
                if (Math.max(p & 0xFF, Math.max((p >> 8) & 0xFF, (p >> 16) & 0xFF)) > DIM_CEILING) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    public static int rowsNotOpaque(
            IntBinaryOperator px, int x0, int y0, int x1, int y1, int period) {
        int rows = 0;
        for (int y = y0; y < y1; y++) {
            // A period below one, or a row narrower than two periods, cannot show a repeat, so the
            // row counts.
            if (period < 1 || x1 - x0 < 2 * period) {
                rows++;
                continue;
            }
            int first = px.applyAsInt(x0, y);
            boolean flat = true;
            boolean repeats = true;
            for (int x = x0; x < x1; x++) {
                int p = px.applyAsInt(x, y);
                if (p != first) flat = false;
                if (x + period < x1 && p != px.applyAsInt(x + period, y)) repeats = false;
            }
            // A flat row counts too.
            if (!flat && repeats) continue;
            rows++;
        }
        return rows;
    }
}
