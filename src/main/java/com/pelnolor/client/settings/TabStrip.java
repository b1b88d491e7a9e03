package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The overflow-scroll tab strip: as many tabs as fit, arrows when there are more, and a free
 * scroll position the open tab nudges rather than owns.
 *
 * <p>Layout is pure geometry in strip coordinates. Only {@code first} persists; everything
 * else is recomputed from the strip and the widths.
 *
 * <p>The scroll position is a view offset, not a fact about the open tab.
 */
public final class TabStrip {

    public static final int MIN_WIDTH = 40;
    public static final int PADDING = 12;
    public static final int GAP = 2;
    public static final int ARROW = 12;

    /** The hit results past the real tabs. */
    public static final int ARROW_LEFT = -2;
    public static final int ARROW_RIGHT = -3;

    /** The dot a tab can wear. */
    public static final int DOT_NONE = 0;
    public static final int DOT_CHANGED = 1;
    public static final int DOT_REFUSED = 2;

    private final List<String> labels;
    private int[] widths;
    private SettingsGeometry.Rect strip;
    private int first;

    private SettingsGeometry.Rect[] placed;
    private SettingsGeometry.Rect leftArrow;
    private SettingsGeometry.Rect rightArrow;

    public TabStrip(List<String> labels) {
        this.labels = new ArrayList<String>(labels);
        this.widths = new int[labels.size()];
        this.placed = new SettingsGeometry.Rect[labels.size()];
    }

    /** Measure the tabs: never narrower than {@link #MIN_WIDTH}, padded around the text. */
    public void layout(Canvas canvas, SettingsGeometry.Rect strip) {
        this.strip = strip;
        for (int i = 0; i < labels.size(); i++) {
            // Text 20 wide gives a tab of 40, and text 50 wide gives 62.
            widths[i] = Math.max(MIN_WIDTH, canvas.width(labels.get(i)) + PADDING);
        }
        // A new strip width can change how far scrolling reaches, so the kept position is clamped
        // again.
        first = clampFirst(first);
        place();
    }

    public int tabWidth(int index) {
        return widths[index];
    }

    public boolean fitsWhole() {
        // Call this only after layout has set the strip.
        return run(0, labels.size()) <= strip.width();
    }

    /** The width a run of tabs takes, gaps included. */
    private int run(int from, int to) {
        int width = 0;
        for (int i = from; i < to; i++) {
            // Gaps sit only between tabs, so three tabs of width 40 take 40 + 42 + 42 = 124.
            width += widths[i] + (i > from ? GAP : 0);
        }
        return width;
    }

    private int start(int first) {
        // Once the strip is scrolled, the left arrow and its gap take the first 14 pixels.
        return strip.x0 + (first > 0 ? ARROW + GAP : 0);
    }

    /**
     * How many tabs fit starting at {@code first}. When they do not all fit, room is kept
     * for the right arrow.
     */
    private int fitting(int first) {
        int start = start(first);
        if (start + run(first, labels.size()) <= strip.x1) {
            return labels.size() - first;
        }
        // This keeps the right arrow and its gap, 14 pixels, clear of the tabs.
        int budget = strip.x1 - ARROW - GAP;
        int count = 0;
        int x = start;
        for (int i = first; i < labels.size(); i++) {
            int right = x + widths[i];
            if (right > budget) {
                break;
            }
            count++;
            x = right + GAP;
        }
        /* Never zero: a tab wider than the strip still gets placed. */
        return Math.max(1, count);
    }

    /** The last position scrolling can reach. */
    private int lastFirst() {
        if (fitsWhole()) {
            return 0;
        }
        for (int first = 0; first < labels.size(); first++) {
            if (first + fitting(first) >= labels.size()) {
                return first;
            }
        }
        return labels.size() - 1;
    }

    private int clampFirst(int first) {
        if (labels.isEmpty()) {
            return 0;
        }
        int max = lastFirst();
        return first < 0 ? 0 : first > max ? max : first;
    }

    private void place() {
        // A fresh array is made each time, so tabs scrolled out of view have no rect. tab returns
        // null for them, and hit and draw skip them.
        placed = new SettingsGeometry.Rect[labels.size()];
        leftArrow = null;
        rightArrow = null;
        // Before the first layout there is no strip, so nothing is placed and hit finds nothing.
        if (labels.isEmpty() || strip == null) {
            return;
        }

        /* An arrow appears only when tabs are cut off on its side. */
        int visible = fitting(first);
        int x = start(first);
        for (int i = first; i < first + visible && i < labels.size(); i++) {
            placed[i] = new SettingsGeometry.Rect(x, strip.y0, x + widths[i], strip.y1);
            x += widths[i] + GAP;
        }
        if (first > 0) {
            leftArrow = new SettingsGeometry.Rect(strip.x0, strip.y0, strip.x0 + ARROW, strip.y1);
        }
        if (first + visible < labels.size()) {
            rightArrow = new SettingsGeometry.Rect(strip.x1 - ARROW, strip.y0, strip.x1, strip.y1);
        }
    }

    /** Scroll the strip by whole tabs. */
    public void scrollBy(int tabs) {
        first = clampFirst(first + tabs);
        place();
    }

    /** Bring a tab into view, by the smallest scroll that makes it so. */
    public void show(int index) {
        if (index < 0 || index >= labels.size()) {
            return;
        }
        if (index < first) {
            first = index;
        } else {
            // This advances one tab at a time until the tab falls inside the run that fits,
            // stopping at index at the latest. The first step also brings in the left arrow and
            // shrinks the room, so fitting is asked afresh each time.
            while (first < index && index >= first + fitting(first)) {
                first++;
            }
        }
        // Clamping can only pull first back to a position from which every remaining tab fits, so
        // the tab stays in view.
        first = clampFirst(first);
        place();
    }

    public int first() {
        return first;
    }

    public SettingsGeometry.Rect tab(int index) {
        return index >= 0 && index < placed.length ? placed[index] : null;
    }

    public SettingsGeometry.Rect leftArrow() {
        return leftArrow;
    }

    public SettingsGeometry.Rect rightArrow() {
        return rightArrow;
    }

    /** The tab under a point, an arrow, or {@code -1}. */
    public int hit(int x, int y) {
        // Arrows are tested before tabs, so where a tab too wide for the strip runs under the
        // right arrow, the arrow wins.
        if (leftArrow != null && leftArrow.contains(x, y)) {
            return ARROW_LEFT;
        }
        if (rightArrow != null && rightArrow.contains(x, y)) {
            return ARROW_RIGHT;
        }
        for (int i = 0; i < placed.length; i++) {
            if (placed[i] != null && placed[i].contains(x, y)) {
                return i;
            }
        }
        // This value is distinct from the arrow codes -2 and -3 and from every tab index.
        return -1;
    }

    /** Draw the strip: open, hovered, plain, and the dots on top of all three. */
    public void draw(Canvas canvas, int open, int[] dots, int mouseX, int mouseY) {
        for (int i = 0; i < placed.length; i++) {
            SettingsGeometry.Rect rect = placed[i];
            if (rect == null) {
                continue;
            }
            boolean selected = i == open;
            boolean hovered = rect.contains(mouseX, mouseY);

            int fill = selected ? 0xFF271A11 : 0xFF302115;
            canvas.fill(rect.x0, rect.y0, rect.x1, rect.y1, fill);
            if (selected) {
                canvas.fill(rect.x0, rect.y1 - 2, rect.x1, rect.y1, 0xFFF0C460);
            }

            String label = canvas.trim(labels.get(i), rect.width() - 4);
            int color = hovered ? 0xFFF0C460 : selected ? 0xFFFCF8F0 : 0xFFDED5C1;
            int tx = rect.x0 + (rect.width() - canvas.width(label)) / 2;
            int ty = rect.y0 + (rect.height() - canvas.lineHeight() + 2) / 2;
            canvas.text(label, tx, ty, color, true);

            // A null or short dots array means no dot for the tabs it does not reach.
            dot(canvas, rect, dots != null && i < dots.length ? dots[i] : DOT_NONE);
        }
        drawArrow(canvas, leftArrow, "<", mouseX, mouseY);
        drawArrow(canvas, rightArrow, ">", mouseX, mouseY);
    }

    /**
     * Draws a tab's dot in its corner; nothing for {@link #DOT_NONE}.
     */
    static void dot(Canvas canvas, SettingsGeometry.Rect rect, int dot) {
        if (dot == DOT_NONE) {
            return;
        }
        // Any value other than DOT_REFUSED, unknown ones included, takes the same colour as the
        // open tab's underline.
        int color = dot == DOT_REFUSED ? 0xFFFF5555 : 0xFFF0C460;
        canvas.fill(rect.x1 - 5, rect.y0 + 2, rect.x1 - 2, rect.y0 + 5, color);
    }

    private static void drawArrow(Canvas canvas, SettingsGeometry.Rect arrow, String sign, int mouseX, int mouseY) {
        if (arrow == null) {
            return;
        }
        canvas.fill(arrow.x0, arrow.y0, arrow.x1, arrow.y1, 0xFF302115);
        int tx = arrow.x0 + (arrow.width() - canvas.width(sign)) / 2;
        int ty = arrow.y0 + (arrow.height() - canvas.lineHeight() + 2) / 2;
        canvas.text(sign, tx, ty, arrow.contains(mouseX, mouseY) ? 0xFFF0C460 : 0xFFDED5C1, true);
    }
}
