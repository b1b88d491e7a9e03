/*
 * Declares the drawing surface the settings screens paint through: filled and gradient rectangles,
 * a bordered panel, plain or scaled text with measuring and trimming, pushed and popped clip
 * regions, named icons, pictures, hover tooltips and translated words. Colours are ARGB ints, and
 * every palette constant carries a full alpha byte. The static helpers use only these calls: frame
 * builds a border from four fills, darken scales a colour's channels, and iconCell finds an icon
 * name's place in ICONS.
 */
package com.pelnolor.client.settings;

import java.util.List;

public interface Canvas {

    int WHITE = 0xFFFCF8F0;

    int BODY = 0xFFDED5C1;

    int GOLD = 0xFFF0C460;

    int RULE = 0xFF664F2A;

    int RULE_DARK = 0xFF614C27;

    int TAB_IDLE = 0xFF302115;

    int TAB_OPEN = 0xFF271A11;

    int GREY = 0xFF9A8F7A;

    int GREYED = 0xFF6F6452;

    int RED = 0xFFFF5555;

    int BANNER = 0xFF5A1A14;

    int HOVER_BG = 0xFF100A06;

    int OUTLINE = 0xFF000000;

    float DIRT_BG_FACTOR = 0.22F;

    float DIRT_PANEL_FACTOR = 0.16F;

    String[] ICONS = { "reset", "undo", "lock", "warning", "every", "fold_closed", "fold_open", "search",
                       "copy", "paste", "drag", "remove", "toggle", "help", "undo_all", "reset_tab", "push",
                       "weartable", "dropdown", "add", "pick", "more", "shift", "info" };

    /**
     * The atlas is 128/16 = 8 cells across and 48/16 = 3 cells down, 24 cells in all, the same
     * count as the names in ICONS.
     */
    int ICON_ATLAS_WIDTH = 128;

    int ICON_ATLAS_HEIGHT = 48;

    int ICON_CELL = 16;

    void fill(int x0, int y0, int x1, int y1, int argb);

    void panel(int x0, int y0, int x1, int y1);

    void gradient(int x0, int y0, int x1, int y1, int topLeft, int topRight,
                  int bottomLeft, int bottomRight);

    void text(String text, int x, int y, int colour, boolean shadow);

    void text(String text, int x, int y, int colour, float scale);

    int width(String text);

    int lineHeight();

    String trim(String text, int maxWidth);

    void pushClip(int x0, int y0, int x1, int y1);

    void popClip();

    void icon(String name, int x, int y);

    void picture(Object source, int x, int y);

    /**
     * Value key pairing an object with a size; two keys match when the sizes are equal and the
     * refs are equal or both null, and hashCode agrees with that.
     */
    final class Scaled {

        public final Object ref;

        public final int size;

        public Scaled(Object ref, int size) {
            this.ref = ref;
            this.size = size;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Scaled)) {
                return false;
            }
            Scaled that = (Scaled) other;
            return size == that.size && (ref == null ? that.ref == null : ref.equals(that.ref));
        }

        @Override
        public int hashCode() {
            return (ref == null ? 0 : ref.hashCode()) * 31 + size;
        }

        @Override
        public String toString() {
            return ref + "@" + size;
        }
    }

    void hover(List<String> lines, int mouseX, int mouseY);

    String words(String key, Object... args);

    /**
     * Linear search returning the name's position in ICONS, or -1 for an unknown or null name.
     */
    static int iconCell(String name) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Multiplies red, green and blue by factor, rounding and capping each channel at 255, and
     * always returns an opaque alpha whatever the input's alpha was. Example: 0xFFFFFF at 0.22
     * gives 56 per channel, so 0xFF383838.
     */
    static int darken(int rgb, float factor) {
        int out = 0xFF000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int channel = Math.round((rgb >>> shift & 0xFF) * factor);
            if (channel > 0xFF) {
                channel = 0xFF;
            }
            out |= channel << shift;
        }
        return out;
    }

    /**
     * The top and bottom rows span the full width, while the side columns run only between them,
     * so each corner pixel is filled once.
     */
    static void frame(Canvas canvas, int x0, int y0, int x1, int y1, int colour) {
        canvas.fill(x0, y0, x1, y0 + 1, colour);
        canvas.fill(x0, y1 - 1, x1, y1, colour);
        canvas.fill(x0, y0 + 1, x0 + 1, y1 - 1, colour);
        canvas.fill(x1 - 1, y0 + 1, x1, y1 - 1, colour);
    }
}
