package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The overlay list a dropdown opens: it floats over the canvas, shows at most {@link #SHOWN} rows and scrolls
 * the rest, and opens below its control when the panel below has room for it, otherwise above. The highlighted
 * row follows the cursor when the cursor moves, and the keys move it too; choosing a row closes the list.
 * <p>
 * Beside the list sits a detail panel with the highlighted option's full text.
 * <p>
 * Where the list opens, how far it scrolls, what the cursor is over and what a key or a click asks for are
 * decided by {@link #layout}, {@link #row}, {@link #onBar}, {@link #hit}, {@link #key}, {@link #click} and
 * {@link #step}; {@link #draw} only paints what those say.
 */
public final class Dropdown {
    public static final int WIDTH = 240;
    public static final int ROW = 24;
    /**
     * At most this many rows are visible at once; the rest are reached by scrolling.
     */
    public static final int SHOWN = 8;
    /** The detail panel's width. */
    public static final int DETAIL_WIDTH = 180;
    /**
     * Actions passed to key().
     */
    public static final int UP = 0, DOWN = 1, HOME = 2, END = 3, ENTER = 4, ESCAPE = 5;
    /**
     * What key() and click() report back to the caller.
     */
    public static final int NOTHING = 0, MOVED = 1, CHOSE = 2, CLOSED = 3;

    /**
     * One row of the list. Only the title and the one-liner are drawn in the row; the detail panel
     * shows the rest.
     */
    public static final class Option {
        public final String value;
        public final String title;
        public final String line;
        /** The option's full explanation; shown wrapped in the detail panel. */
        public final String detail;
        /** An icon drawn at the option's left, or {@code null} for none. */
        public final Object picture;
        /** Further paragraphs shown in the detail panel after the detail. */
        public final List<String> more;

        public Option(String value, String title, String line, String detail, Object picture) {
            this(value, title, line, detail, picture, Collections.emptyList());
        }

        public Option(String value, String title, String line, String detail, Object picture, List<String> more) {
            this.value = value;
            this.title = title;
            this.line = line;
            this.detail = detail;
            this.picture = picture;
            // A null list of further paragraphs becomes empty, so detailLines can add them without
            // a check.
            this.more = more == null ? Collections.emptyList() : more;
        }
    }

    private final List<Option> options;
    private final boolean pictures;
    private int chosen;
    private int highlighted;
    private int top;
    private boolean open = true;
    /** Where the list, its detail panel and the screen are, as of the last {@link #layout}. */
    private SettingsGeometry.Rect list, detail, screen;
    /** The last cursor position seen, so a hover that did not move does not take the highlight. */
    private int lastMouseX = Integer.MIN_VALUE, lastMouseY = Integer.MIN_VALUE;

    /** How wide the scrollbar's hit zone at the list's right edge is. */
    public static final int BAR_HIT = 5;

    public Dropdown(List<Option> options, int chosen) {
        // The list is copied, so later changes to the caller's list do not reach the dropdown.
        this.options = new ArrayList<>(options);
        this.chosen = chosen;
        // A negative chosen index means nothing is chosen yet; the highlight then starts on the
        // first row.
        this.highlighted = chosen < 0 ? 0 : chosen;
        // If any option has an icon, every row's text moves right (24 instead of 6) so the titles
        // line up.
        boolean any = false;
        for (Option option : options)
            if (option.picture != null) any = true;
        this.pictures = any;
    }

    // ----- Pure structure -----

    /**
     * Where the next option is, moving one step and wrapping around at both ends.
     *
     * @return the row to take, or {@code -1} for a list with nothing in it
     */
    public static int step(int chosen, int size, int direction) {
        if (size <= 0) return -1;
        int to = chosen + (direction < 0 ? -1 : 1);
        // Java's % keeps the sign, hence the extra + size: stepping back from 0 in 5 gives -1 % 5
        // = -1, then (-1 + 5) % 5 = 4.
        return ((to % size) + size) % size;
    }

    /**
     * Where the list opens: under the control when the panel below can show it, above it otherwise, and kept
     * within the screen's edges.
     */
    public void layout(SettingsGeometry.Rect control, SettingsGeometry.Rect screen) {
        layout(control, screen, screen);
    }

    public void layout(SettingsGeometry.Rect control, SettingsGeometry.Rect panel, SettingsGeometry.Rect screen) {
        this.screen = screen;
        int rows = Math.min(SHOWN, options.size());
        // The + 2 leaves room for a one-pixel border top and bottom; eight rows give 8 * 24 + 2 =
        // 194.
        int height = rows * ROW + 2;
        int x = control.x0;
        if (x + WIDTH > screen.x1) x = screen.x1 - WIDTH;
        // The left edge is checked last, so on a screen narrower than WIDTH the list keeps to the
        // left.
        if (x < screen.x0) x = screen.x0;
        int y = control.y1;
        // The list flips above the control when it would run past the panel's bottom, not the
        // screen's.
        if (y + height > panel.y1) y = control.y0 - height;
        // If above does not fit either, the list is pinned to the screen's top and may cover the
        // control.
        if (y < screen.y0) y = screen.y0;
        list = SettingsGeometry.Rect.sized(x, y, WIDTH, height);
        // The detail panel goes to the right of the list when the screen has room, else to the left
        int dx = list.x1 + 2;
        if (dx + DETAIL_WIDTH > screen.x1) dx = list.x0 - 2 - DETAIL_WIDTH;
        detail = SettingsGeometry.Rect.sized(dx, list.y0, DETAIL_WIDTH, list.height());
        // Scrolls so the highlighted row is visible when the list opens.
        show(highlighted);
    }

    public SettingsGeometry.Rect list() {
        return list;
    }

    public SettingsGeometry.Rect detail() {
        return detail;
    }

    public List<Option> options() {
        return options;
    }

    public int chosen() {
        return chosen;
    }

    public int highlighted() {
        return highlighted;
    }

    public int top() {
        return top;
    }

    public boolean isOpen() {
        return open;
    }

    // ----- Keys -----

    /** Move the highlight and scroll it into view; out-of-range indexes are ignored. */
    public void highlight(int index) {
        if (index < 0 || index >= options.size()) return;
        this.highlighted = index;
        show(index);
    }

    /**
     * Keeps index inside the visible window and top within 0..size - SHOWN. With 20 options,
     * showing index 15 from top 0 moves top to 8.
     */
    private void show(int index) {
        if (index < top) top = index;
        if (index >= top + SHOWN) top = index - SHOWN + 1;
        int last = Math.max(0, options.size() - SHOWN);
        if (top > last) top = last;
        if (top < 0) top = 0;
    }

    /** Scrolling does not move the highlight. */
    public void scroll(int direction) {
        int last = Math.max(0, options.size() - SHOWN);
        top += direction < 0 ? -1 : 1;
        if (top < 0) top = 0;
        if (top > last) top = last;
    }

    public SettingsGeometry.Rect row(int index) {
        // Null before layout, and for rows scrolled out of view.
        if (list == null || index < top || index >= top + SHOWN || index >= options.size()) return null;
        // The + 1 and - 2 keep rows inside the border.
        return SettingsGeometry.Rect.sized(list.x0 + 1, list.y0 + 1 + (index - top) * ROW, WIDTH - 2, ROW);
    }

    /** Whether a point is on the scrollbar, which exists only when there are more rows than are shown. */
    public boolean onBar(int x, int y) {
        return list != null && options.size() > SHOWN && list.contains(x, y) && x >= list.x1 - BAR_HIT;
    }

    /** Scrolls so the bar's thumb sits where the cursor at {@code y} points. */
    public void barTo(int y) {
        int last = Math.max(0, options.size() - SHOWN);
        int track = Math.max(1, list.height() - 2);
        // Maps the cursor's offset in the track to a top between 0 and last. With 20 options (last
        // 12) and a 192-pixel track, a point 96 pixels down gives 96 * 12 / 192 = 6.
        top = Math.max(0, Math.min(last, Math.round(((float) (y - list.y0 - 1) * last) / track)));
    }

    /** The row under a point, or {@code -1}; a point on the scrollbar is over no row. */
    public int hit(int x, int y) {
        // The bar is excluded first, so a press on it never chooses the row beneath.
        if (list == null || !list.contains(x, y) || onBar(x, y)) return -1;
        for (int i = top; i < top + SHOWN && i < options.size(); i++)
            if (row(i).contains(x, y)) return i;
        return -1;
    }

    public int key(int action) {
        // A closed or empty list ignores keys.
        if (!open || options.isEmpty()) return NOTHING;
        switch (action) {
            // Up and down stop at the ends rather than wrapping the way step does.
            case UP:
                highlight(Math.max(0, highlighted - 1));
                return MOVED;
            case DOWN:
                highlight(Math.min(options.size() - 1, highlighted + 1));
                return MOVED;
            case HOME:
                highlight(0);
                return MOVED;
            case END:
                highlight(options.size() - 1);
                return MOVED;
            case ENTER:
                chosen = highlighted;
                open = false;
                return CHOSE;
            case ESCAPE:
                open = false;
                return CLOSED;
            default:
                return NOTHING;
        }
    }

    /**
     * The order matters: the bar first, then a row, then the rest of the list (its border) does
     * nothing. Anywhere outside the list closes it without choosing.
     */
    public int click(int x, int y) {
        if (!open) return NOTHING;
        if (onBar(x, y)) {
            barTo(y);
            return MOVED;
        }
        int at = hit(x, y);
        if (at >= 0) {
            chosen = at;
            open = false;
            return CHOSE;
        }
        if (list != null && list.contains(x, y)) return NOTHING;
        open = false;
        return CLOSED;
    }

    /**
     * The row under the cursor takes the highlight, but only when the cursor has moved since it was last seen,
     * so a highlight moved by the keys is not taken back by a cursor that stayed put.
     */
    public void pointer(int x, int y) {
        if (x == lastMouseX && y == lastMouseY) return;
        lastMouseX = x;
        lastMouseY = y;
        int at = hit(x, y);
        if (at >= 0) this.highlighted = at;
    }

    // ----- Painting -----

    public void draw(Canvas canvas, int mouseX, int mouseY) {
        if (!open || list == null) return;
        // Called on every frame, so the hover is checked as often as the list is painted.
        pointer(mouseX, mouseY);
        canvas.panel(list.x0, list.y0, list.x1, list.y1);
        Canvas.frame(canvas, list.x0, list.y0, list.x1, list.y1, Canvas.GOLD);
        int textX = pictures ? 24 : 6;
        for (int i = top; i < top + SHOWN && i < options.size(); i++) {
            SettingsGeometry.Rect at = row(i);
            Option option = options.get(i);
            if (i == highlighted) canvas.fill(at.x0, at.y0, at.x1, at.y1, Canvas.TAB_IDLE);
            if (i == chosen) canvas.fill(at.x0, at.y0, at.x0 + 2, at.y1, Canvas.GOLD);
            if (option.picture != null) canvas.picture(option.picture, at.x0 + 4, at.y0 + 4);
            canvas.text(canvas.trim(option.title, at.width() - textX - 4), at.x0 + textX, at.y0 + 3, Canvas.WHITE, true);
            String line = option.line == null ? "" : option.line;
            // The one-liner is drawn at 0.75 scale, so its width budget is widened by 1 / 0.75 to
            // match the room on screen.
            canvas.text(canvas.trim(line, (int) ((at.width() - textX - 4) / 0.75f)), at.x0 + textX, at.y0 + 14,
                    Canvas.BODY, 0.75f);
        }
        if (options.size() > SHOWN) {
            int track = list.height() - 2;
            // The thumb is as tall as the shown share of the rows, at least 4 pixels; 20 options
            // in a 192-pixel track give 192 * 8 / 20 = 76.
            int thumb = Math.max(4, track * SHOWN / options.size());
            // top 0 puts the thumb at the track's top; the last top puts it at the bottom.
            int y = list.y0 + 1 + (track - thumb) * top / Math.max(1, options.size() - SHOWN);
            canvas.fill(list.x1 - 3, y, list.x1 - 1, y + thumb, Canvas.RULE);
        }
        drawDetail(canvas);
    }

    /**
     * The detail panel's lines for the highlighted option, as {@code canvas} wraps them: its one-liner, its
     * detail, then its further paragraphs.
     */
    public List<String> detailLines(Canvas canvas) {
        List<String> out = new ArrayList<>();
        // Empty when the highlight is outside the list, as with no options.
        if (highlighted < 0 || highlighted >= options.size()) return out;
        Option option = options.get(highlighted);
        List<String> paragraphs = new ArrayList<>();
        if (option.line != null && !option.line.isEmpty()) paragraphs.add(option.line);
        if (option.detail != null && !option.detail.isEmpty()) paragraphs.add(option.detail);
        paragraphs.addAll(option.more);
        // DETAIL_WIDTH - 8 leaves 4 pixels of padding on each side.
        out.addAll(HoverText.wrap(canvas, paragraphs, DETAIL_WIDTH - 8));
        return out;
    }

    private void drawDetail(Canvas canvas) {
        if (highlighted < 0 || highlighted >= options.size()) return;
        Option option = options.get(highlighted);
        List<String> lines = detailLines(canvas);
        int pictureRoom = option.picture != null ? 36 : 0;
        // 20 pixels for the title and value lines, plus 36 for a 32-pixel icon and its gap.
        int head = 20 + pictureRoom;
        // The panel is bounded by the screen: lines that do not fit are cut off with an ellipsis
        int room = Math.max(1, (screen.height() - 16 - 8 - head) / 10);
        if (lines.size() > room) {
            // Only room - 1 lines are kept, so the ellipsis still falls within room.
            lines = new ArrayList<>(lines.subList(0, Math.max(0, room - 1)));
            lines.add("...");
        }
        int height = 8 + head + lines.size() * 10;
        int y = detail.y0;
        // The panel is pulled up to stay 8 pixels inside the screen's bottom. The top check comes
        // last, so the top wins on a short screen.
        if (y + height > screen.y1 - 8) y = screen.y1 - 8 - height;
        if (y < screen.y0 + 8) y = screen.y0 + 8;
        SettingsGeometry.Rect at = SettingsGeometry.Rect.sized(detail.x0, y, DETAIL_WIDTH, height);
        canvas.panel(at.x0, at.y0, at.x1, at.y1);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, Canvas.GOLD);
        int x = at.x0 + 4;
        int ty = at.y0 + 4;
        canvas.text(canvas.trim(option.title, DETAIL_WIDTH - 8), x, ty, Canvas.GOLD, true);
        ty += 10;
        canvas.text(canvas.trim(option.value, DETAIL_WIDTH - 8), x, ty, Canvas.GREY, true);
        ty += 10;
        if (option.picture != null) {
            canvas.picture(new Canvas.Scaled(option.picture, 32), x, ty + 2);
            ty += pictureRoom;
        }
        for (String line : lines) {
            canvas.text(line, x, ty, Canvas.BODY, true);
            ty += 10;
        }
    }
}
