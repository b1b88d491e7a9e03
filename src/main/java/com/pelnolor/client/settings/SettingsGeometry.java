package com.pelnolor.client.settings;

/**
 * The settings screen drawn as numbers instead of widgets.  The whole frame is split
 * into the rectangles it is seen and clicked as, which makes the geometry testable:
 * whether any control sits on top of another is read from the numbers.
 *
 * <p>Positions are inclusive on the left and exclusive on the right: a rectangle six
 * wide at x is 6 across, and the next one begins at x + 6.  A rectangle of zero width
 * or height is an empty place.
 *
 * <p>The frame, from the top down:
 * <pre>
 *   header   wordmark, help, the header toggles              (compact: shorter, at the top)
 *   tabs     the top navigation                    (subTabs: second row when surfaces is set)
 *   search   search field and the changed-only toggle
 *   banner   the notice                                                (only while it is showing)
 *   panel    the option rows behind their scrollbar
 *   footer   done and cancel, the bulk actions and the tab reset
 * </pre>
 */
public final class SettingsGeometry {

    // -- the shared grammar: one set of numbers every control is drawn and hit by --

    /** Height of one setting row: a title line over a summary line. */
    public static final int SETTING_ROW = 30;
    /** Height of a setting row when the summary line will not fit. */
    public static final int SETTING_ROW_COMPACT = 26;
    /** Height of the underline under a row's control. */
    public static final int UNDER_LINE = 10;
    /** Height of a folder row. */
    public static final int FOLDER_ROW = 18;
    /** Height of a picture row. */
    public static final int PICTURE_ROW = 30;
    /** Height of a picker row. */
    public static final int PICKER_ROW = 26;
    /** Height of a kicker line. */
    public static final int KICKER = 8;

    /** Width of a row's control. */
    public static final int CONTROL_WIDTH = 150;
    /** Height of a row's control. */
    public static final int CONTROL_HEIGHT = 20;

    /** Width of a slider’s own bar; a typed number is its other half, a fixed field. */
    public static final int SLIDER_WIDTH = 100;
    /** Width of the field a slider is typed into. */
    public static final int SLIDER_FIELD = 46;
    /** Width of a colour swatch. */
    public static final int SWATCH_WIDTH = 110;
    /** Width of the hex readout beside a swatch. */
    public static final int HEX_READOUT = 36;

    /** Width of the search field. */
    public static final int SEARCH_WIDTH = 220;
    /** Width of the changed-only toggle. */
    public static final int CHANGED_ONLY_WIDTH = 90;
    /** Width of the wordmark on the settings screen. */
    public static final int WORDMARK_WIDTH = 80;
    /** Height of the wordmark on the settings screen. */
    public static final int WORDMARK_HEIGHT = 34;
    /** Width of the wordmark where space is scarce. */
    public static final int WORDMARK_SMALL_WIDTH = 48;
    /** Height of the wordmark where space is scarce. */
    public static final int WORDMARK_SMALL_HEIGHT = 20;

    private SettingsGeometry() {}

    /** An inclusive-left, exclusive-right rectangle, in screen pixels. */
    public static final class Rect {
        public final int x0, y0, x1, y1;

        public Rect(int x0, int y0, int x1, int y1) {
            this.x0 = x0;
            this.y0 = y0;
            this.x1 = x1;
            this.y1 = y1;
        }

        /** Left edge, with a width and a height from it. */
        public static Rect sized(int x, int y, int width, int height) {
            // For example, sized(10, 5, 6, 20) gives [10,5 to 16,25].
            return new Rect(x, y, x + width, y + height);
        }

        public int width() {
            return x1 - x0;
        }

        public int height() {
            return y1 - y0;
        }

        public boolean contains(int x, int y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }

        /** Whether two rectangles share a pixel.  An edge touching an edge is not an overlap. */
        public boolean overlaps(Rect other) {
            // Comparisons are strict, so rectangles that only share an edge do not overlap. A null
            // other never overlaps.
            return other != null && x0 < other.x1 && other.x0 < x1 && y0 < other.y1 && other.y0 < y1;
        }

        /** Whether this rectangle holds {@code other} wholly, edges allowed to coincide. */
        public boolean holds(Rect other) {
            // other must not be null.
            return other.x0 >= x0 && other.y0 >= y0 && other.x1 <= x1 && other.y1 <= y1;
        }

        public Rect moved(int dx, int dy) {
            return new Rect(x0 + dx, y0 + dy, x1 + dx, y1 + dy);
        }

        public Rect inset(int by) {
            // Insetting by more than half the width or height leaves x1 below x0, which gives a
            // negative width.
            return new Rect(x0 + by, y0 + by, x1 - by, y1 - by);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Rect)) return false;
            Rect r = (Rect) o;
            return x0 == r.x0 && y0 == r.y0 && x1 == r.x1 && y1 == r.y1;
        }

        @Override
        public int hashCode() {
            // This is built from the same four fields as equals, so equal rectangles hash alike.
            return ((x0 * 31 + y0) * 31 + x1) * 31 + y1;
        }

        @Override
        public String toString() {
            return "[" + x0 + "," + y0 + " to " + x1 + "," + y1 + "]";
        }
    }

    /** The whole screen, cut into its rectangles. */
    public static final class Frame {
        public final int width, height;
        public final boolean compact;

        public Rect header, headerRule, wordmark, help;
        /** The toggles in the header, right to left. */
        public Rect[] headerSlots;

        public Rect tabs, subTabs;
        public Rect search, changedOnly;
        public Rect banner;
        public Rect panel;
        public Rect rows;
        /** The scrollbar column at the panel’s right edge. */
        public Rect scrollbar;

        public Rect footer, done, cancel, undoAll, resetTab;

        Frame(int width, int height, boolean compact) {
            this.width = width;
            this.height = height;
            this.compact = compact;
        }

        /** The rightmost header slot, where the toggle sits. */
        public Rect toggle() {
            // Slot i steps left by i slots, so slot 0 is the rightmost.
            return headerSlots[0];
        }

        /** Every rectangle of the frame that is set, header to footer. */
        public Rect[] all() {
            // This reads headerSlots[0..3], so headerSlots must hold four. headerRule, rows and
            // scrollbar are not listed, so a check over all() does not see them.
            Rect[] all = {header, wordmark, help, headerSlots[0], headerSlots[1], headerSlots[2], headerSlots[3],
                    tabs, subTabs, search, changedOnly, banner, panel, footer, done, cancel, undoAll, resetTab};
            int count = 0;
            for (Rect r : all) {
                if (r != null) count++;
            }
            Rect[] rects = new Rect[count];
            for (int i = 0, at = 0; i < all.length; i++) if (all[i] != null) rects[at++] = all[i];
            return rects;
        }
    }

    // -- the frame itself --

    /** A screen under 400 wide or 300 tall is laid out compact. */
    public static boolean compact(int width, int height) {
        // Either side being small is enough. For example, 500x280 is compact.
        return height < COMPACT_BELOW_HEIGHT || width < COMPACT_BELOW_WIDTH;
    }

    public static final int COMPACT_BELOW_HEIGHT = 300;
    public static final int COMPACT_BELOW_WIDTH = 400;

    /** The forms top out here and are centred, so the tabs, search line and panel match. */
    public static final int PANEL_MAX = 460;

    /** How wide the forms and tab bar (and the notice) lie on this screen, margins left over. */
    public static int panelWidth(int width) {
        // This leaves at least 8 pixels of margin on each side. A width of 300 gives 284, and 1000
        // gives 460. A width under 16 gives a negative width.
        return Math.min(width - 16, PANEL_MAX);
    }

    public static final int SCROLLBAR = 6;
    public static final int SCROLLBAR_GAP = 2;

    /** Every rectangle for a tab carrying the search line.  {@code surfaces} adds the second tab row. */
    public static Frame of(int width, int height, boolean surfaces, boolean banner) {
        boolean compact = compact(width, height);
        Frame f = new Frame(width, height, compact);

        int headerBottom = compact ? 24 : 40;
        f.header = new Rect(0, 0, width, headerBottom);
        f.headerRule = new Rect(0, headerBottom, width, headerBottom + 1);

        int markWidth = compact ? WORDMARK_SMALL_WIDTH : WORDMARK_WIDTH;
        int markHeight = compact ? WORDMARK_SMALL_HEIGHT : WORDMARK_HEIGHT;
        // The wordmark is centred, and the integer division rounds an odd leftover to the left.
        f.wordmark = Rect.sized((width - markWidth) / 2, compact ? 2 : 3, markWidth, markHeight);
        f.help = compact ? Rect.sized(4, 4, 16, 16) : Rect.sized(6, 12, 16, 16);

        // -- the header toggles --
        int slot = compact ? 18 : 20;
        int gap = 4;
        int rightMost = width - (compact ? 22 : 26);
        int slotY = compact ? 3 : 10;
        f.headerSlots = new Rect[4];
        for (int i = 0; i < 4; i++) {
            // Slots are 20 wide with a gap of 4. At a width of 800, slot 0 spans 774 to 794 and
            // slot 1 spans 750 to 770.
            f.headerSlots[i] = Rect.sized(rightMost - i * (slot + gap), slotY, slot, slot);
        }

        // -- the top navigation --
        int fw = panelWidth(width);
        int fx = (width - fw) / 2;
        // The tabs start one pixel below the header rule: 24 then 26 when compact, 40 then 42
        // otherwise.
        f.tabs = compact ? new Rect(fx, 26, fx + fw, 40) : new Rect(fx, 42, fx + fw, 58);

        int searchTop, searchBottom;
        if (surfaces) {
            // The second row opens two pixels below the first row's bottom (40 then 42, or 58 then
            // 60), and the search line moves down to make room.
            f.subTabs = compact ? new Rect(fx, 42, fx + fw, 60) : new Rect(fx, 60, fx + fw, 80);
            searchTop = compact ? 62 : 82;
            searchBottom = compact ? 76 : 98;
        } else {
            searchTop = compact ? 42 : 60;
            searchBottom = compact ? 56 : 76;
        }
        // The field is held to SEARCH_WIDTH, but it shrinks so that the toggle and its 4-pixel gap
        // still end inside the form width. At a width of 284 the field is 190 wide and the toggle
        // ends exactly at fx + fw.
        int fieldRight = Math.min(fx + SEARCH_WIDTH, fx + fw - CHANGED_ONLY_WIDTH - 4);
        f.search = new Rect(fx, searchTop, fieldRight, searchBottom);
        f.changedOnly = new Rect(fieldRight + 4, searchTop, fieldRight + 4 + CHANGED_ONLY_WIDTH, searchBottom);

        int panelTop = searchBottom;
        if (banner) {
            // The notice is 12 tall and sits 2 below the search line. The panel then starts from
            // the notice's bottom instead.
            f.banner = new Rect(fx, searchBottom + 2, fx + fw, searchBottom + 14);
            panelTop = f.banner.y1;
        }

        // The panel stops 4 pixels above the footer, or 2 when compact.
        int panelBottom = height - (compact ? 26 : 30);
        f.panel = new Rect(fx, panelTop + 2, fx + fw, panelBottom);
        f.rows = rowsArea(f);
        // The scrollbar is cut from rows, not from the panel, so it stays inside the one-pixel
        // border.
        f.scrollbar = new Rect(f.rows.x1 - SCROLLBAR, f.rows.y0, f.rows.x1, f.rows.y1);

        // -- the footer --
        int footerTop = height - (compact ? 24 : 26);
        // The footer is 20 tall and ends 6 above the bottom, or 4 when compact.
        f.footer = new Rect(0, footerTop, width, footerTop + 20);
        int doneWidth = compact ? 100 : 120;
        int cancelWidth = compact ? 60 : 70;
        // Done sits 8 from the right edge, and cancel sits 4 to its left.
        f.done = Rect.sized(width - 8 - doneWidth, footerTop, doneWidth, 20);
        f.cancel = Rect.sized(f.done.x0 - 4 - cancelWidth, footerTop, cancelWidth, 20);
        if (compact) {
            // When compact, the bulk actions shrink to 20-pixel square glyphs.
            f.undoAll = Rect.sized(8, footerTop, 20, 20);
            f.resetTab = Rect.sized(f.undoAll.x1 + 4, footerTop, 20, 20);
        } else {
            f.undoAll = Rect.sized(8, footerTop, 70, 20);
            f.resetTab = Rect.sized(f.undoAll.x1 + 4, footerTop, 80, 20);
        }
        return f;
    }

    // -- the drawn area of the panel, and the rows laid inside it --

    /** The clipped area rows are drawn into: the panel border walks one pixel in. */
    public static Rect rowsArea(Frame f) {
        // The result is two pixels narrower and shorter than the panel.
        return f.panel.inset(1);
    }

    /** How wide one option row is, scrollbar and its gaps given back. */
    public static int rowWidth(Frame f) {
        // The 2 is the one-pixel border on each side. A 460-wide panel gives rows 450 wide.
        return f.panel.width() - 2 - SCROLLBAR - SCROLLBAR_GAP;
    }

    // -- one row of the option list --

    public static final class SettingRow {
        public int height;
        /** The two-pixel mark of a changed option, down the left edge. */
        public Rect changedBar;
        public Rect title, summary;
        /** The control, placed in the row's right-hand band. */
        public Rect control;
        /** A slider splits the control’s band with its own typed field. */
        public Rect slider, sliderField;
        /** A colour: the swatch and its hex readout. */
        public Rect swatch, hexReadout;
        public Rect undo, reset;
        /** The control’s own underline, beneath the row. */
        public Rect underLine;
    }

    /** One full-height option row at the top, {@code rowWidth} wide from {@code rowLeft}. */
    public static SettingRow settingRow(int rowLeft, int rowWidth) {
        return settingRow(rowLeft, 0, rowWidth, false);
    }

    /**
     * One option row at {@code top}.  The control lives between the text and the undo
     * and reset glyphs, and a compact row gives up the summary line.
     *
     * @param rowLeft the row's left edge (inclusive)
     * @param top the row's top edge
     * @param rowWidth the row's width
     * @param compact the row has no room for the summary line
     */
    public static SettingRow settingRow(int rowLeft, int top, int rowWidth, boolean compact) {
        SettingRow r = new SettingRow();
        r.height = compact ? SETTING_ROW_COMPACT : SETTING_ROW;
        // -- the changed mark down the row's own left edge --
        r.changedBar = Rect.sized(rowLeft, top + 1, 2, r.height - 2);

        // -- the actions, a fixed glyph each --
        r.undo = Rect.sized(rowLeft + rowWidth - 34, top + 8, 14, 14);
        r.reset = Rect.sized(rowLeft + rowWidth - 18, top + 8, 14, 14);

        // -- the control in the band between the text and the actions --
        int ctrlRight = rowLeft + rowWidth - 36;
        int ctrlX = ctrlRight - CONTROL_WIDTH;
        r.control = Rect.sized(ctrlX, top + 5, CONTROL_WIDTH, CONTROL_HEIGHT);

        // -- the text takes the rest; a compact row leaves out the summary --
        r.title = new Rect(rowLeft + 6, top + 5, ctrlX - 6, top + 14);
        // A compact row has no summary, so summary is null there.
        r.summary = compact ? null : new Rect(rowLeft + 6, top + 17, ctrlX - 6, top + 24);

        // -- the slider’s own halves, and the colour’s: the drawn pieces, in the band --
        r.slider = Rect.sized(ctrlX, top + 5, SLIDER_WIDTH, CONTROL_HEIGHT);
        r.sliderField = Rect.sized(ctrlX + SLIDER_WIDTH + 4, top + 5, SLIDER_FIELD, CONTROL_HEIGHT);
        r.swatch = Rect.sized(ctrlX, top + 5, SWATCH_WIDTH, CONTROL_HEIGHT);
        r.hexReadout = Rect.sized(ctrlX + SWATCH_WIDTH + 4, top + 5, HEX_READOUT, CONTROL_HEIGHT);

        // -- the control’s own underline, beneath the row --
        r.underLine = Rect.sized(ctrlX, top + r.height, CONTROL_WIDTH, UNDER_LINE);
        return r;
    }

    // -- one row of the picture list --

    public static final class PictureRow {
        public int height;
        public Rect drag;
        public Rect frame, picture;
        /** A small badge over the frame's lower right corner. */
        public Rect badge;
        /** The picture's name. */
        public Rect name;
        /** The status readout right of the name. */
        public Rect status;
        /** The field this row is edited in. */
        public Rect editBox;
        /** A number box, when the row has one. */
        public Rect number;
        public Rect remove;
        /** The rule under the row. */
        public Rect rule;
    }

    public static PictureRow pictureRow(int rowLeft, int rowY, int rowWidth, boolean positioned, int readoutWidth) {
        PictureRow r = new PictureRow();
        r.height = PICTURE_ROW;

        // -- the grip on the row's left edge --
        r.drag = Rect.sized(rowLeft, rowY + 9, 6, 12);
        // -- the picture in its frame, with the badge --
        r.frame = Rect.sized(rowLeft + 8, rowY + 5, 20, 20);
        // The picture sits 2 pixels inside its 20-pixel frame.
        r.picture = Rect.sized(rowLeft + 10, rowY + 7, 16, 16);
        // The badge spans x 22 to 30 and y 19 to 27, over the frame's lower right corner.
        r.badge = Rect.sized(rowLeft + 22, rowY + 19, 8, 8);
        int status = rowY + 3;
        // 22 pixels are kept on the right for the remove button, which ends 4 from the edge.
        int statusRight = rowLeft + rowWidth - 22;
        r.status = new Rect(statusRight - readoutWidth, status, statusRight, status + 9);
        r.name = new Rect(rowLeft + 32, status, r.status.x0 - 4, status + 9);

        // -- the edit field, and the number box beside it --
        int boxY = rowY + 14;
        int boxRight = statusRight - readoutWidth;
        if (positioned) {
            // The number box shares the readout's right edge but sits on the lower line, so the
            // two do not meet. The edit field then stops before whichever of the two is further
            // left.
            r.number = Rect.sized(statusRight - 44, boxY, 44, 12);
            boxRight = Math.min(boxRight, r.number.x0);
        }
        r.editBox = new Rect(rowLeft + 32, boxY, boxRight - 4, boxY + 12);

        // -- the remove button, and the rule under the row --
        r.remove = Rect.sized(rowLeft + rowWidth - 18, rowY + 8, 14, 14);
        // The rule is the row's last pixel line, at 29 of its 30 pixels.
        r.rule = Rect.sized(rowLeft, rowY + 29, rowWidth, 1);
        return r;
    }

    // -- one row of a picture picker --

    public static final class PickerRow {
        public int height;
        /** The frame the picture sits in. */
        public Rect frame, picture;
        /** The status readout on the right. */
        public Rect status;
        public Rect name, id;
    }

    public static PickerRow pickerRow(int rowLeft, int rowY, int rowWidth, int readoutWidth) {
        PickerRow r = new PickerRow();
        r.height = PICKER_ROW;
        r.frame = Rect.sized(rowLeft + 4, rowY + 3, 20, 20);
        r.picture = Rect.sized(rowLeft + 6, rowY + 5, 16, 16);
        int status = rowY + 3;
        // The readout is 20 tall, covering both the name line and the id line.
        r.status = new Rect(rowLeft + rowWidth - 4 - readoutWidth, status, rowLeft + rowWidth - 4, status + 20);
        r.name = new Rect(rowLeft + 28, status, r.status.x0 - 4, status + 9);
        r.id = new Rect(rowLeft + 28, status + 11, r.status.x0 - 4, status + 18);
        return r;
    }
}
