package com.pelnolor.client.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * The hover tip: a small box of wrapped lines kept on screen, and the lines a
 * page shows when the text is too long to fit its box. The wrapping and the
 * geometry work in pixels and the canvas, with no game screen attached.
 *
 * <p>The wrapping and the paging are pure static methods; only {@link #box} and
 * {@link #draw} touch the canvas, and only to measure width and to paint.
 */
public final class HoverText {
    private HoverText() {}

    /** Widest the box may grow before its text wraps. */
    public static final int MAX_WIDTH = 260;
    /** Kept off the screen edge at every corner. */
    public static final int MARGIN = 8;
    /** Inner space between the box edge and its text. */
    public static final int PAD = 4;
    /** Height of one line of it. */
    public static final int LINE = 10;
    /** How far the box is kept from the cursor. */
    public static final int OFFSET = 12;

    /**
     * The widest a box may be on a screen this wide. Word-wrapping measures
     * lines against it; {@link #box} measures the widest wrapped line so a short
     * tip hugs its words.
     */
    public static int width(int screenW) {
        // Room left after a margin and padding on each side, capped at MAX_WIDTH: a 200-pixel
        // screen gives 200 - 16 - 8 = 176, and a 1000-pixel one gives 260.
        return Math.min(MAX_WIDTH, screenW - 2 * MARGIN - 2 * PAD);
    }

    /**
     * Word-wrap a few paragraphs to a box {@code width} pixels wide, measuring
     * the actual font. An empty paragraph stays an empty line, and a single word
     * wider than the box is cut rather than run off the screen.
     */
    public static List<String> wrap(Canvas canvas, List<String> paragraphs, int width) {
        List<String> out = new ArrayList<>();
        for (String paragraph : paragraphs) {
            if (paragraph == null || paragraph.isEmpty()) {
                out.add("");
                continue;
            }
            StringBuilder line = new StringBuilder();
            // Runs of spaces split into empty words, which are skipped below, so extra spacing
            // collapses to one space.
            for (String word : paragraph.split(" ")) {
                if (word.isEmpty()) {
                    continue;
                }
                // The word is tried on the current line first and stays there only if the joined
                // text still measures within the box.
                String tried = line.length() == 0 ? word : line + " " + word;
                if (canvas.width(tried) <= width) {
                    line.setLength(0);
                    line.append(tried);
                    continue;
                }
                // The word does not fit here, so the line so far is finished before the word
                // starts a new one.
                if (line.length() > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                // The word alone is too wide: cut it into pieces that fit.
                String rest = word;
                // Each pass removes at least one character, because fits never returns fewer than
                // one, so the loop ends even when a single glyph is wider than the box.
                while (canvas.width(rest) > width) {
                    int cut = fits(canvas, rest, width);
                    out.add(rest.substring(0, cut));
                    rest = rest.substring(cut);
                }
                // The last piece that fits opens the next line, so the following words can still
                // join it.
                line.append(rest);
            }
            if (line.length() > 0) {
                out.add(line.toString());
            }
        }
        return out;
    }

    /**
     * How many leading characters of {@code word} fit in {@code width}, never
     * fewer than one -- measured, not assumed.
     */
    private static int fits(Canvas canvas, String word, int width) {
        int count = 1;
        // Starts at one so a glyph wider than the box is still taken on its own; each longer
        // prefix is measured rather than estimated from a character count.
        while (count < word.length() && canvas.width(word.substring(0, count + 1)) <= width) {
            count++;
        }
        return count;
    }

    /**
     * Where a {@code w x h} box lands for a pointer at ({@code mouseX},{@code mouseY}):
     * to the right of it, flipped to the left or moved up when the screen edge
     * would clip it, and kept {@link #MARGIN} from every edge.
     */
    public static SettingsGeometry.Rect place(int w, int h, int mouseX, int mouseY,
            int screenW, int screenH) {
        int x = mouseX + OFFSET;
        // Placing the box right of the pointer would clip the right edge, so the left side is
        // tried.
        if (x + w > screenW - MARGIN) {
            x = mouseX - OFFSET - w;
        }
        // Still clipped after the flip: the box is wider than either side of the pointer, so it is
        // pinned to the right margin.
        if (x + w > screenW - MARGIN) {
            x = screenW - MARGIN - w;
        }
        // Checked last so the left margin wins when the box is wider than the screen between
        // margins.
        if (x < MARGIN) {
            x = MARGIN;
        }
        // The box starts OFFSET above the pointer and moves up only when it would run past the
        // bottom; the top margin is applied last and wins.
        int y = mouseY - OFFSET;
        if (y + h > screenH - MARGIN) {
            y = screenH - MARGIN - h;
        }
        if (y < MARGIN) {
            y = MARGIN;
        }
        return SettingsGeometry.Rect.sized(x, y, w, h);
    }

    /**
     * One screenful of a tip. {@code from} and {@code to} are 1-based so the page
     * can say "lines 1-14 of 40" without the caller doing the arithmetic; an
     * empty tip has {@code from} 0.
     */
    public static final class Page {
        public final List<String> lines;
        public final int from;
        public final int to;
        public final int of;
        public final boolean paged;

        Page(List<String> lines, int from, int to, int of, boolean paged) {
            this.lines = lines;
            this.from = from;
            this.to = to;
            this.of = of;
            this.paged = paged;
        }
    }

    /**
     * How many tip lines fit between the edges of a screen this tall, never
     * fewer than one.
     */
    public static int fits(int screenH) {
        // A 240-pixel screen leaves (240 - 16 - 8) / 10 = 21 lines.
        return Math.max(1, (screenH - 2 * MARGIN - 2 * PAD) / LINE);
    }

    /**
     * The lines of a tip from {@code firstLine} down, clamped so the window
     * never reaches past the end. A tip shorter than a screenful is shown whole
     * and not paged.
     *
     * <p>One line of the screenful is kept back while paging, for a page marker.
     */
    public static Page page(List<String> lines, int firstLine, int screenH) {
        int total = lines.size();
        int room = fits(screenH);
        if (total <= room) {
            return new Page(new ArrayList<>(lines), total == 0 ? 0 : 1, total, total, false);
        }
        // One line is kept back for the page marker, but a room of one line still shows one.
        int shown = Math.max(1, room - 1);
        int first = scroll(firstLine, 0, total, shown);
        // subList is a view of the caller's list; the copy keeps the page fixed if that list
        // changes later.
        List<String> out = new ArrayList<>(lines.subList(first, first + shown));
        return new Page(out, first + 1, first + shown, total, true);
    }

    /**
     * Where {@code page} lands once a scroll of {@code direction} lines is asked
     * for: held between 0 and the last window that still fills the screen, so no
     * amount of scrolling opens a gap either side of the text.
     */
    public static int scroll(int firstLine, int direction, int total, int fits) {
        // Zero when the text is shorter than a window, so such text is never scrolled.
        int last = Math.max(0, total - fits);
        int to = firstLine + direction;
        return to < 0 ? 0 : to > last ? last : to;
    }

    /**
     * A tip laid out and placed, ready to paint: its lines already wrapped and
     * its rectangle already on the screen. Split from {@link #draw} so a caller
     * can read where the tip landed before it has been drawn.
     */
    public static final class Box {
        public final List<String> lines;
        public final SettingsGeometry.Rect rect;

        Box(List<String> lines, SettingsGeometry.Rect rect) {
            this.lines = lines;
            this.rect = rect;
        }
    }

    /**
     * Wrap {@code given} and place the box for a pointer at
     * ({@code mouseX},{@code mouseY}).
     */
    public static Box box(Canvas canvas, List<String> given, int mouseX, int mouseY,
            int screenW, int screenH) {
        List<String> lines = wrap(canvas, given, width(screenW));
        int widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, canvas.width(line));
        }
        // A piece cut around a glyph wider than the box can measure wider than the box; the clamp
        // keeps the box itself within the width.
        widest = Math.min(widest, width(screenW));
        // Three lines give 3 * 10 - 2 + 8 = 36 pixels; no lines give 6.
        int h = lines.size() * LINE - 2 + 2 * PAD;
        SettingsGeometry.Rect rect = place(widest + 2 * PAD, h, mouseX, mouseY, screenW, screenH);
        return new Box(lines, rect);
    }

    /** Paint a placed {@link Box}: its frame, with the first line in gold above its body. */
    public static void draw(Canvas canvas, Box box) {
        SettingsGeometry.Rect at = box.rect;
        canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xFF100A06);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, 0xFFF0C460);
        int y = at.y0 + PAD;
        for (int i = 0; i < box.lines.size(); i++) {
            canvas.text(box.lines.get(i), at.x0 + PAD, y,
                    i == 0 ? 0xFFF0C460 : 0xFFDED5C1, true);
            y += LINE;
        }
    }

}
