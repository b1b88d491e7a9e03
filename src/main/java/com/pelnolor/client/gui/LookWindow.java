package com.pelnolor.client.gui;

/**
 * Pure window arithmetic of a scrolling list: where the window starts, what it shows, how wheel clicks and a
 * drag of the bar move it, and where the bar's thumb sits.
 */
final class LookWindow {

    /** How near the bar, in pixels, a click still counts as a click on the bar. */
    static final int BAR_HIT = 5;

    private LookWindow() {
    }

    /** {@code top} pinned into the window a list of {@code count} rows seen in {@code shown} rows can occupy. */
    static int clamp(int top, int count, int shown) {
        // A window of 0 rows is treated as 1, so the last top stays within the list. For example,
        // 10 rows seen 4 at a time give tops 0 to 6, and an empty list pins every top to 0.
        int last = Math.max(0, count - Math.max(1, shown));
        return top < 0 ? 0 : (top > last ? last : top);
    }

    /** The window for {@code top} moved just enough to show row {@code index}. */
    static int showing(int index, int top, int count, int shown) {
        if (index < top) {
            top = index;
        }
        // This runs after the upward check too. For example, row 9 in a 4-row window from top 2
        // moves the top to 6.
        if (index >= top + shown) {
            top = index - shown + 1;
        }
        return clamp(top, count, shown);
    }

    /** One mouse-wheel notch: one row a tick, whatever way it turns. */
    static int wheel(int top, int turn, int count, int shown) {
        if (turn == 0) {
            return clamp(top, count, shown);
        }
        // A positive turn scrolls toward row 0. The size of the turn is ignored, so a fast spin
        // still moves a single row.
        return clamp(top + (turn > 0 ? -1 : 1), count, shown);
    }

    /** Whether {@code count} rows fill more than a {@code shown}-row window, so a bar exists at all. */
    static boolean scrolls(int count, int shown) {
        return count > shown;
    }

    /** The window top a drag landing at {@code y} asks for, proportionate to its place along the track. */
    static int barTo(int y, int trackTop, int trackHeight, int count, int shown) {
        int last = Math.max(0, count - shown);
        int track = Math.max(1, trackHeight);
        // The top is proportional to the drag along the track. For example, 50 pixels down a
        // 100-pixel track over 30 possible tops asks for top 15.
        return clamp(Math.round((float) (y - trackTop) * last / track), count, shown);
    }

    /** The bar's thumb: its top and its height on a {@code trackHeight}-tall track from {@code trackTop}. */
    static int[] thumb(int trackTop, int trackHeight, int top, int count, int shown) {
        // The thumb is never under 4 pixels. For example, a 100-pixel track with 10 of 40 rows
        // shown gives a thumb of 25.
        int size = Math.max(4, trackHeight * shown / Math.max(1, count));
        // The divisor is kept at least 1, so a list that does not scroll cannot divide by zero.
        // For example, top 30 of 30 puts a 25-pixel thumb at trackTop + 75, flush with the track's
        // end.
        int at = trackTop + (trackHeight - size) * top / Math.max(1, count - shown);
        return new int[] {at, size};
    }
}
