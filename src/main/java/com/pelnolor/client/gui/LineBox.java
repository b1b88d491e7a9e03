package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.SettingsGeometry;

/**
 * A single-line text input.
 *
 * <p>No undo, no selection, no movement by word. Line breaks end an
 * insertion, and control characters and § are dropped. When the text is
 * longer than the field, the line slides to keep the caret inside.
 */
final class LineBox {

    // --- key codes handled by the box ---
    static final int KEY_END = 77;     // [End]
    static final int KEY_HOME = 74;    // [Home]
    static final int KEY_RIGHT = 79;   // [Right]
    static final int KEY_LEFT = 80;    // [Left]
    static final int KEY_BACK = 42;    // [Backspace]
    static final int KEY_DELETE = 76;  // [Delete]

    /** Length ceiling of the text. */
    static final int MOST = 1024;

    /** What a gesture changed. */
    enum Did {
        /** Nothing changed. */
        NOTHING,
        /** Caret moved. */
        MOVED,
        /** Text changed. */
        CHANGED
    }

    private String text = "";
    private int caret;
    private boolean focused;
    private int color = Canvas.BODY;
    /** Where the last render put the field — the clicks' hit test. */
    SettingsGeometry.Rect at;

    LineBox(String text) {
        setText(text);
    }

    String text() {
        return text;
    }

    /** Replaces the whole text and parks the caret at its end. */
    void setText(String value) {
        // Over-long text is cut to MOST characters. The caret always ends at the text's end, so it
        // stays within 0..length.
        text = value == null ? "" : (value.length() > MOST ? value.substring(0, MOST) : value);
        caret = text.length();
    }

    boolean focused() {
        return focused;
    }

    /** Focuses or releases the box; on focus the caret is kept within the text. */
    void focus(boolean on) {
        focused = on;
        if (on && caret > text.length()) {
            caret = text.length();
        }
    }

    /** Sets the text colour. */
    void color(int argb) {
        color = argb;
    }

    int caret() {
        return caret;
    }

    /** The next typed character would append — what enables a ghost suggestion. */
    boolean caretAtEnd() {
        return caret == text.length();
    }

    /**
     * The intake screen every route shares: not a control character, not DEL, not §.
     */
    static boolean allowed(char c) {
        // Below 0x20 are control characters, 0x7F is DEL and 0xA7 is §.
        return c >= 0x20 && c != 0x7F && c != 0xA7;
    }

    /**
     * Inserts text at the caret: stops at the first line break, drops
     * characters that are not {@link #allowed}, and keeps only as much as
     * the ceiling allows. The caret moves past what was inserted.
     */
    Did insert(String pasted) {
        if (pasted == null || pasted.isEmpty()) {
            return Did.NOTHING;
        }
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < pasted.length(); i++) {
            char c = pasted.charAt(i);
            if (c == '\n' || c == '\r') {
                break; // one-line field: only the first line is taken
            }
            if (allowed(c)) {
                safe.append(c);
            }
        }
        // A text already at MOST takes nothing, even when some pasted characters survived the
        // filter.
        if (safe.length() == 0 || text.length() >= MOST) {
            return Did.NOTHING;
        }
        // Only what fits is kept: a 1020-character text and 10 allowed characters keep the first
        // 4, for a total of 1024.
        String piece = safe.length() + text.length() > MOST
                ? safe.substring(0, MOST - text.length()) : safe.toString();
        // This relies on the caret lying within 0..length, which setText, focus and key maintain.
        text = text.substring(0, caret) + piece + text.substring(caret);
        caret += piece.length();
        return Did.CHANGED;
    }

    /**
     * Applies one key press and reports what it changed.
     */
    Did key(char ch, int key) {
        switch (key) {
            case KEY_LEFT:
                if (caret == 0) {
                    return Did.NOTHING;
                }
                caret--;
                return Did.MOVED;
            case KEY_RIGHT:
                if (caret >= text.length()) {
                    return Did.NOTHING;
                }
                caret++;
                return Did.MOVED;
            case KEY_HOME:
                caret = 0;
                return Did.MOVED;
            case KEY_END:
                caret = text.length();
                return Did.MOVED;
            case KEY_BACK:
                if (caret == 0) {
                    return Did.NOTHING;
                }
                text = text.substring(0, caret - 1) + text.substring(caret);
                caret--;
                return Did.CHANGED;
            case KEY_DELETE:
                if (caret >= text.length()) {
                    return Did.NOTHING;
                }
                // Delete removes the character after the caret and leaves the caret where it is.
                text = text.substring(0, caret) + text.substring(caret + 1);
                return Did.CHANGED;
            default:
                break;
        }
        // Any other key types its character, if that character is allowed.
        return allowed(ch) ? insert(String.valueOf(ch)) : Did.NOTHING;
    }

    /** Moves the caret to the click, by the same width arithmetic as {@link #draw}. */
    void click(Canvas canvas, int mouseX) {
        if (at == null) {
            return;
        }
        // One pixel of air on each side, matching draw, so the click maps to the same characters
        // that were painted.
        int view = at.width() - 2;
        int start = start(canvas, view);
        int target = mouseX - at.x0 - 1;
        // A click past the end of the text leaves the caret at the end.
        caret = text.length();
        for (int i = start; i <= text.length(); i++) {
            if (canvas.width(text.substring(start, i)) > target) {
                // The caret goes before the first character whose prefix is wider than the click.
                // With 6 px glyphs and a target of 8, the widths are 6 then 12, so the caret lands
                // at 1. Math.max keeps it at or after start.
                caret = Math.max(start, i - 1);
                return;
            }
        }
    }

    /** First visible character: the first index from which the text up to the caret fits. */
    private int start(Canvas canvas, int view) {
        int start = 0;
        // This is recomputed on every call from the caret alone, so there is no stored scroll. The
        // caret is always kept visible.
        while (start < caret && canvas.width(text.substring(start, caret)) > view) {
            start++;
        }
        return start;
    }

    /**
     * One paint of the line: the background while focused, the visible
     * text, a dim ghost of the suggestion after the caret when it sits at
     * the end, and a blinking caret.
     */
    void draw(Canvas canvas, SettingsGeometry.Rect rect, String ghostTail, long millis) {
        // The rect is stored before the width check, so clicks test against the latest rect even
        // when nothing was drawn.
        at = rect;
        if (rect == null || rect.width() <= 2) {
            return;
        }
        if (focused) {
            canvas.fill(rect.x0, rect.y0, rect.x1, rect.y1, Canvas.TAB_OPEN);
        }
        int view = rect.width() - 2; // one px air on each side
        int start = start(canvas, view);
        String shown = canvas.trim(text.substring(start), view);
        // Text that itself ends in "..." cannot be told apart from elision here and is left as
        // trimmed.
        if (shown.endsWith("...") && !text.substring(start).endsWith("...")) {
            // Cut the text instead of eliding it, so the caret position stays true.
            shown = clip(canvas, text.substring(start), view);
        }
        // This centres an 8 px line: a height of 20 gives an offset of 6, and short rects clamp to
        // 0.
        int textY = rect.y0 + Math.max(0, (rect.height() - 8) / 2);
        canvas.text(shown, rect.x0 + 1, textY, color, true);
        int caretX = rect.x0 + 1 + canvas.width(text.substring(start, caret));
        if (focused && ghostTail != null && !ghostTail.isEmpty() && caretAtEnd()) {
            // The ghost starts right at the caret.
            canvas.text(canvas.trim(ghostTail, Math.max(0, rect.x1 - caretX - 1)),
                    caretX, textY, Canvas.GREY, true);
        }
        // The caret blinks in 300 ms halves, shown from 0 to 299 and hidden from 300 to 599. A
        // caret at or past the right edge is not drawn.
        if (focused && millis / 300 % 2 == 0 && caretX < rect.x1) {
            canvas.fill(caretX, rect.y0 + 1, caretX + 1, rect.y1 - 1, Canvas.GOLD);
        }
    }

    /** Longest prefix that fits the width. */
    private static String clip(Canvas canvas, String source, int width) {
        int end = source.length();
        // The prefix shrinks one character at a time and yields "" when nothing fits.
        while (end > 0 && canvas.width(source.substring(0, end)) > width) {
            end--;
        }
        return source.substring(0, end);
    }
}
