package com.pelnolor.client.model;

/**
 * Per-thread palette of hook colors for the current draw, handed out as
 * tint slots.
 */
public final class HookTints {

    /**
     * Slots start at FIRST_SLOT; SLOTS colors fit into one draw.
     */
    public static final int FIRST_SLOT = 3;
    public static final int SLOTS = 16;

    /**
     * The colors collected for one draw, keyed by its position.
     */
    private static final class Square {

        final long at;
        final int[] colors = new int[SLOTS];
        int held;

        Square(long at) {
            this.at = at;
        }
    }

    private static final ThreadLocal<Square> DRAWN = new ThreadLocal<>();

    private HookTints() {
    }

    public static void begin(long at) {
        // Each draw starts a fresh palette on this thread, so slots restart at 3 and the previous
        // draw's slots are no longer readable.
        DRAWN.set(new Square(at));
    }

    /**
     * The palette slot carrying this color in the current draw.
     *
     * @return 3..18; 18 when every slot is taken, or -1 when no draw has begun
     */
    public static int slotFor(int rgb) {
        Square square = DRAWN.get();
        if (square == null) {
            return -1;
        }
        // Alpha is dropped, so 0xFF336699 and 0x80336699 share one slot.
        int color = rgb & 0xFFFFFF;
        for (int i = 0; i < square.held; i++) {
            if (square.colors[i] == color) {
                return FIRST_SLOT + i;
            }
        }
        // Once 16 colors are held, every new color gets slot 18 and so draws with the 16th color.
        if (square.held == SLOTS) {
            return FIRST_SLOT + SLOTS - 1;
        }
        square.colors[square.held] = color;
        return FIRST_SLOT + square.held++;
    }

    /**
     * The color behind a slot of the position being drawn, or white when the
     * position or slot is not known.
     */
    public static int colorOf(long at, int slot) {
        Square square = DRAWN.get();
        int place = slot - FIRST_SLOT;
        // A slot handed out for another position, or never handed out, reads as white.
        if (square == null || square.at != at || place < 0 || place >= square.held) {
            return 0xFFFFFF;
        }
        return square.colors[place];
    }
}
