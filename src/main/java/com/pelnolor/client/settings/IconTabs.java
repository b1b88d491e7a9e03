package com.pelnolor.client.settings;

/**
 * A row of tabs drawn as icons instead of words: a square per tab, centred in
 * its band and never scrolled. It slots and hit-tests in plain pixels, so the
 * tabs here can be tested by their pixels.
 */
public final class IconTabs {

    /** Each tab's side at most. */
    public static final int SIZE = 20;

    /** Clear space between two tabs. */
    public static final int GAP = 2;

    /**
     * Empty until the first layout, so count is 0, hit returns -1 and draw paints nothing.
     */
    private SettingsGeometry.Rect[] placed = new SettingsGeometry.Rect[0];

    /**
     * Cut the row in {@code band} for {@code count} tabs, centred. A band lower
     * than {@link #SIZE} shrinks the squares to its height.
     */
    public void layout(int count, SettingsGeometry.Rect band) {
        int size = Math.min(SIZE, band.height());
        // The squares plus one gap between each pair: three 20-pixel tabs take 3 * 20 + 2 * 2 = 64
        // pixels, and zero tabs take 0.
        int total = count * size + Math.max(0, count - 1) * GAP;
        // A row wider than the band gives a negative offset, so it overhangs both sides equally.
        int x = band.x0 + (band.width() - total) / 2;
        int y = band.y0 + (band.height() - size) / 2;
        placed = new SettingsGeometry.Rect[count];
        for (int i = 0; i < count; i++) {
            // Each tab sits size + GAP past the one before it; 20-pixel squares land at offsets 0,
            // 22 and 44.
            placed[i] = SettingsGeometry.Rect.sized(x + i * (size + GAP), y, size, size);
        }
    }

    /** How many tabs the last {@link #layout} was asked for. */
    public int count() {
        return placed.length;
    }

    /** The square of tab {@code index} from the last {@link #layout}, or {@code null} out of range. */
    public SettingsGeometry.Rect tab(int index) {
        return index >= 0 && index < placed.length ? placed[index] : null;
    }

    /** The tab under (x,y) from the last {@link #layout}, or -1. */
    public int hit(int x, int y) {
        for (int i = 0; i < placed.length; i++) {
            // The squares never overlap, so the first match is the only one.
            if (placed[i].contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Paint the row: the chosen tab lit and underlined, the rest recessed, a
     * frame around the one under the cursor, and each tab's dot.
     *
     * <p>{@code pictures} is the game's textures handed back opaque, and may run
     * short of the tabs -- a tab with nothing to show is drawn without a picture.
     *
     * <p>{@code dots} may also run short; a tab past its end gets 0.
     */
    public void draw(Canvas canvas, Object[] pictures, int open, int[] dots, int mouseX, int mouseY) {
        for (int i = 0; i < placed.length; i++) {
            SettingsGeometry.Rect square = placed[i];
            // An open index of -1, or one past the end, lights no tab.
            boolean isOpen = (i == open);
            int fill = isOpen ? 0xFF271A11 : 0xFF302115;
            canvas.fill(square.x0, square.y0, square.x1, square.y1, fill);
            if (pictures != null && i < pictures.length && pictures[i] != null) {
                // The picture is centred as a 16-pixel square; in a tab smaller than 16 it
                // overhangs evenly.
                canvas.picture(pictures[i],
                        square.x0 + (square.width() - 16) / 2,
                        square.y0 + (square.height() - 16) / 2);
            }
            if (isOpen) {
                // The bottom two pixels of the open tab form its underline.
                canvas.fill(square.x0, square.y1 - 2, square.x1, square.y1, 0xFFF0C460);
            }
            if (square.contains(mouseX, mouseY)) {
                Canvas.frame(canvas, square.x0, square.y0, square.x1, square.y1, 0xFFF0C460);
            }
            TabStrip.dot(canvas, square, dots != null && i < dots.length ? dots[i] : 0);
        }
    }

}
