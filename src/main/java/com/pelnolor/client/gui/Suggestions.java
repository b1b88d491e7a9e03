package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.SettingsGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The pick options shown while you type a pick, with a grey ghost that
 * completes the first one.
 */
final class Suggestions {
    /**
     * The most options offered at once.
     */
    static final int MOST = 8;
    /**
     * How many characters, trimmed, must be typed before anything is offered.
     */
    static final int TYPED_LEAST = 2;

    private List<PickerList.Entry> matches = new ArrayList<>();
    /**
     * What these matches belong to.
     */
    private String typed = "";
    /**
     * Which option a list arrow will take. Reset whenever the text changes.
     */
    private int highlight;
    /** Closed by escape until the text changes. */
    private boolean closed;
    /** Where the list was last drawn; clicks are tested against this. */
    private SettingsGeometry.Rect drawnAt;

    /**
     * The picks that begin with {@code typed} and are not it already, then
     * entries that match its words. Case-blind.
     *
     * @param entries every pick on offer
     * @param typed   the text being typed
     * @param most    the cap
     * @return the options to show, possibly none
     */
    static List<PickerList.Entry> matches(List<PickerList.Entry> entries, String typed, int most) {
        List<PickerList.Entry> out = new ArrayList<>();
        // Trimmed and lower-cased with Locale.ROOT, so matching does not depend on the player's
        // language.
        String prefix = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
        if (prefix.isEmpty() || entries == null) {
            return out;
        }
        // First the names that start with what was typed, the exact name
        // itself excluded.
        for (PickerList.Entry entry : entries) {
            // The cap is checked before each add, so at most {@code most} entries come back.
            if (out.size() >= most) {
                return out;
            }
            String line = entry.line.toLowerCase(Locale.ROOT);
            // A name equal to what is typed has nothing left to complete, so it is left out.
            if (line.startsWith(prefix) && !line.equals(prefix)) {
                out.add(entry);
            }
        }
        // Then anything else matching the typed words, in list order, with
        // nothing added twice.
        List<String> words = PickerList.queryWords(prefix);
        if (words.isEmpty()) {
            return out;
        }
        for (PickerList.Entry entry : entries) {
            if (out.size() >= most) {
                return out;
            }
            // Entries taken in the first pass are skipped, as is the exact name, compared ignoring
            // case.
            if (!out.contains(entry) && !entry.line.equalsIgnoreCase(prefix)
                    && PickerList.matches(entry, words)) {
                out.add(entry);
            }
        }
        return out;
    }

    /**
     * The grey ghost: the rest of the first option past what is typed, if
     * it starts with what is typed.
     *
     * @param typed   what is in the field
     * @param matches what would complete it, best first
     * @return the grey completion, possibly nothing
     */
    static String ghost(String typed, List<PickerList.Entry> matches) {
        if (typed == null || typed.isEmpty() || matches == null || matches.isEmpty()) {
            return "";
        }
        String line = matches.get(0).line;
        // Compared ignoring case against the untrimmed text, so leading spaces give no ghost.
        // Typed "Oak" with "oak planks" gives " planks", and the typed casing is kept.
        if (line.length() <= typed.length() || !line.regionMatches(true, 0, typed, 0, typed.length())) {
            return "";
        }
        return line.substring(typed.length());
    }

    /**
     * Refresh for the text in the field.
     *
     * @param typed   what is in the field
     * @param entries every pick on offer
     */
    void update(String typed, List<PickerList.Entry> entries) {
        // Null is treated as empty text.
        String word = typed == null ? "" : typed;
        // New text reopens the list and resets the arrow.
        if (!word.equals(this.typed)) {
            this.closed = false;
            this.highlight = 0;
        }
        this.typed = word;
        // Too little typed: nothing is offered.
        this.matches = word.trim().length() < TYPED_LEAST
                ? new ArrayList<>()
                : matches(entries, word, MOST);
        // The list may have shrunk under the arrow, so it goes back to the first option.
        if (this.highlight >= this.matches.size()) {
            this.highlight = 0;
        }
    }

    String ghost() {
        return this.closed ? "" : ghost(this.typed, this.matches);
    }

    /**
     * Whether the options should be drawn: not closed, and not empty.
     *
     * @return true when the options should be drawn
     */
    boolean open() {
        return !this.closed && !this.matches.isEmpty();
    }

    List<PickerList.Entry> shown() {
        return this.matches;
    }

    /** The index of the option a list arrow would take. */
    int highlighted() {
        return this.highlight;
    }

    /**
     * Close the list until the text changes.
     */
    void close() {
        this.closed = true;
    }

    /**
     * Move the arrow through the options, wrapping at both ends.
     *
     * @param step how far to move
     */
    void move(int step) {
        if (this.matches.isEmpty()) {
            return;
        }
        // Adding the size lets a step of -1 wrap. With 5 options, 0 moves to 4. Steps below minus
        // the size would still go negative.
        this.highlight = (this.highlight + step + this.matches.size()) % this.matches.size();
    }

    /**
     * The option the arrow is on, or null where no list is open.
     *
     * @return the full name of the option that would be taken, or null
     */
    String taken() {
        return open() ? this.matches.get(this.highlight).line : null;
    }

    /**
     * The option the ghost completes, or null where there is no ghost.
     *
     * @return the full name to take, or null
     */
    String completed() {
        // ghost() is empty while closed, so this is null then too.
        return ghost().isEmpty() ? null : this.matches.get(0).line;
    }

    /**
     * Where the list opens: below the typing box, or above it when it would
     * run past the panel bottom and there is room above. Shared by the click
     * and the draw so both agree.
     *
     * @param box       the typing box it hangs from
     * @param width     its drawn width, frame included
     * @param rows      how many options it holds
     * @param panelTop  the scroll window's top
     * @param panelBottom the scroll window's bottom
     * @return its frame on the screen
     */
    static SettingsGeometry.Rect place(SettingsGeometry.Rect box, int width, int rows, int panelTop,
                                       int panelBottom) {
        // Each option is 26 px, plus a 1 px frame top and bottom. Three options make 80.
        int height = rows * 26 + 2;
        int below = box.y1 + 1;
        // It flips above only when below overflows and above fits. Otherwise it stays below, even
        // past the bottom.
        int top = below + height > panelBottom && box.y0 - 1 - height >= panelTop
                ? box.y0 - 1 - height : below;
        return SettingsGeometry.Rect.sized(box.x0, top, width, height);
    }

    /**
     * A click on the options, tested against where they were last drawn.
     *
     * @param x click column
     * @param y click row
     * @return the full name to take, or null where nothing was under it
     */
    String click(int x, int y) {
        if (!open() || this.drawnAt == null) {
            return null;
        }
        SettingsGeometry.Rect at = this.drawnAt;
        if (!at.contains(x, y)) {
            return null;
        }
        // The 1 px top frame is skipped, so rows y0 + 1 to y0 + 26 give option 0. The bottom frame
        // pixel gives an index one past the end, which yields null.
        int i = Math.floorDiv(y - at.y0 - 1, 26);
        return i >= 0 && i < this.matches.size() ? this.matches.get(i).line : null;
    }

    /** Whether a point is over the options at all. */
    boolean holds(int x, int y) {
        return open() && this.drawnAt != null && this.drawnAt.contains(x, y);
    }

    /**
     * Draw the options by the typing box.
     *
     * @param canvas    the surface to draw on
     * @param box       the typing box they hang from
     * @param width     its drawn width, frame included
     * @param panelTop  the scroll window's top
     * @param panelBottom the scroll window's bottom
     * @param mouseX    where the pointer is
     * @param mouseY    where the pointer is
     */
    void draw(Canvas canvas, SettingsGeometry.Rect box, int width, int panelTop, int panelBottom,
              int mouseX, int mouseY) {
        if (!open()) {
            this.drawnAt = null;
            return;
        }
        SettingsGeometry.Rect at = place(box, width, this.matches.size(), panelTop, panelBottom);
        // Kept so click() and holds() test exactly where the list was drawn. It is null whenever
        // the list is closed.
        this.drawnAt = at;
        canvas.panel(at.x0, at.y0, at.x1, at.y1);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, 0xFFF0C460);
        for (int i = 0; i < this.matches.size(); i++) {
            PickerList.Entry entry = this.matches.get(i);
            int top = at.y0 + 1 + i * 26;
            SettingsGeometry.PickerRow row = SettingsGeometry.pickerRow(at.x0 + 1, top, at.width() - 2, 0);
            // A row lights under the pointer or under the arrow. The gold strip below marks only
            // the arrow.
            boolean lit = i == this.highlight
                    || (mouseX >= at.x0 && mouseX < at.x1 && mouseY >= top && mouseY < top + 26);
            if (lit) {
                canvas.fill(at.x0 + 1, top, at.x1 - 1, top + 26, 0xFF302115);
            }
            if (i == this.highlight) {
                canvas.fill(at.x0 + 1, top, at.x0 + 3, top + 26, 0xFFF0C460);
            }
            canvas.fill(row.frame.x0, row.frame.y0, row.frame.x1, row.frame.y1, 0xFF302115);
            if (entry.picture != null) {
                canvas.picture(entry.picture, row.picture.x0, row.picture.y0);
            }
            canvas.text(canvas.trim(entry.name, row.name.width()), row.name.x0, row.name.y0, 0xFFFCF8F0, true);
            // The id is drawn at 0.75 scale, so its trim width is in unscaled pixels. A 60 px slot
            // allows 80 px of font width.
            canvas.text(canvas.trim(entry.id, (int) (row.id.width() / 0.75F)), row.id.x0, row.id.y0, 0xFF9A8F7A, 0.75F);
        }
    }
}
