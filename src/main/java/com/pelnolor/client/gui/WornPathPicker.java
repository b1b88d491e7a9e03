/*
 * Lets the player search a kind's entries and pick them one by one. The constructor builds a
 * PickerList.Model from the kind, the pictures gathered for it and the values already held. Each
 * pick, whether by click or by key 40 or 88, goes through the model's press, and any line it
 * returns goes straight to the chosen consumer. Typing edits the LineBox search, and whenever its
 * text differs from the model's query the model is re-queried and the scroll goes back to the top.
 * Rows are 26 pixels tall, so hit testing, paging, clamping and the scroll bar all derive from
 * shown().size() * 26. Drawing times each of its four parts into the static DRAWN_NANOS.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.SettingsGeometry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * One screen, one card, many picks.
 *
 * <p>A search field on top, a list below, every row a picture beside a name and an id, and Cancel to
 * close. There is no OK — every pick is handed on the moment it is made, so the picker has nothing to
 * confirm and Cancel only decides when it stops.
 */
public final class WornPathPicker extends Screen {

    /** Height of the lawn band at the top; its rule lies just below. */
    private static final int HEADER = 40;
    /**
     * The search field sits 6 pixels below the header rule and is 16 high, leaving 6 more before
     * the rows at SEARCH_TOP + 22.
     */
    private static final int SEARCH_TOP = HEADER + 6;
    private static final int ROWS_TOP = SEARCH_TOP + 22;

    /**
     * Restored on close, and consulted for pausing.
     */
    private final Screen back;
    private final PickerList.Model model;
    private final Consumer<String> chosen;
    private final LineBox search = new LineBox("");

    private SettingsCanvas canvas;
    /** Rows scrolled off the top, in pixels. */
    private int scroll;
    /** The row fill, which holds the scroll bar at its right edge. */
    private SettingsGeometry.Rect panel;
    /** The player is dragging the scroll bar. */
    private boolean draggingBar;

    /**
     * held goes to the model, which uses it to mark entries already chosen.
     */
    WornPathPicker(final Screen back, final PickerList.Kind kind, final Collection<String> held,
            final Consumer<String> chosen) {
        super(Component.literal("TRMT: Reimagined"));
        this.back = back;
        this.model = new PickerList.Model(kind, SettingsPictures.gathering(kind), held);
        this.chosen = chosen;
        // The search field takes the typing the moment it opens.
        this.search.focus(true);
    }

    /** A picker opened on the given query, whose picks go nowhere. */
    public static Screen forPhotograph(final Screen parent, final PickerList.Kind kind, final String query) {
        // Its picks are dropped by an empty consumer, and a null query counts as empty.
        WornPathPicker picker = new WornPathPicker(parent, kind, Collections.emptyList(), line -> { });
        picker.search.setText(query == null ? "" : query);
        // The query is pushed to the model directly, because the usual search-to-model sync
        // happens only in keyTyped.
        picker.model.query(picker.search.text());
        return picker;
    }

    @Override
    protected void init() {
        this.clearWidgets();
        this.canvas = new SettingsCanvas(this.minecraft, this.width, this.height);
        // The panel is centred, at most 460 wide with 8 pixels each side, and runs from ROWS_TOP
        // to 30 above the bottom; a 300-wide window gives x 8 to 292.
        int panelWidth = Math.min(this.width - 16, 460);
        this.panel = new SettingsGeometry.Rect((this.width - panelWidth) / 2, ROWS_TOP,
                (this.width + panelWidth) / 2, this.height - 30);
        this.clamp();
    }

    @Override public void tick() { WidgetEvents.hearTyping(this); }
    @Override public void removed() { }

    // Geometry

    /** The rows' area inside the panel's frame. */
    private SettingsGeometry.Rect rows() { return this.panel.inset(1); }

    /**
     * Ten shown entries make 260 pixels of content.
     */
    private int contentHeight() { return this.model.shown().size() * 26; }

    private void clamp() {
        // Before init there is no panel to measure against, so the scroll stays as it is.
        if (this.panel == null) { return; }
        this.scroll = Math.max(0, Math.min(this.scroll, this.contentHeight() - this.rows().height()));
    }

    private SettingsGeometry.Rect cancel() {
        // A 70 by 20 button, 8 pixels in from the right and 26 up from the bottom.
        return SettingsGeometry.Rect.sized(this.width - 8 - 70, this.height - 26, 70, 20);
    }

    private SettingsGeometry.Rect everyButton(final int top, final String label) {
        SettingsGeometry.Rect rows = this.rows();
        int w = this.canvas.width(label) + 12;
        // The every button is the label's width plus 12, ends 12 pixels in from the rows' right
        // edge to clear the 8 pixels kept for the bar, and sits 3 pixels down in its 26-pixel row.
        return SettingsGeometry.Rect.sized(rows.x1 - 8 - 4 - w, top + 3, w, 20);
    }

    private void close() { this.minecraft.gui.setScreen(this.back); }

    private void pressed(final PickerList.Entry entry, final boolean every) {
        // press takes the current time, and a null line sends nothing on; either way the model
        // then decides from Shift whether the picker closes.
        String line = this.model.press(entry, every, System.currentTimeMillis());
        if (line != null) { this.chosen.accept(line); }
        if (PickerList.Model.closes(this.minecraft.hasShiftDown())) { this.close(); }
    }

    // Keyboard

    @Override
    public boolean keyPressed(final KeyEvent event) {
        int key = event.key();
        this.keyTyped((char) 0, key);
        return true;
    }

    @Override
    public boolean charTyped(final CharacterEvent event) {
        char typed = (char) event.codepoint();
        this.keyTyped(typed, -1);
        return true;
    }

    private void keyTyped(final char typed, final int key) {
        // Key 41 closes without a pick.
        if (key == 41) { this.close(); return; }
        // Keys 40 and 88 make a plain pick of the first shown entry, if any, and return before the
        // search sync.
        if (key == 40 || key == 88) {
            List<PickerList.Entry> shown = this.model.shown();
            if (!shown.isEmpty()) { this.pressed(shown.get(0), false); }
            return;
        }
        // A page is the rows' height less one row.
        int page = this.rows().height() - 26;
        if (key == 75) { this.scroll -= page; }
        else if (key == 78) { this.scroll += page; }
        else if (this.minecraft.hasControlDown() && key == 25) {
            this.search.insert(this.minecraft.keyboardHandler.getClipboard());
        }
        else { this.search.key(typed, key); }
        // Any change to the search text re-runs the query and returns to the top of the new
        // results.
        if (!this.search.text().equals(this.model.query())) {
            this.model.query(this.search.text());
            this.scroll = 0;
        }
        this.clamp();
    }

    // Mouse

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubled) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        int mouseX = (int) x;
        int mouseY = (int) y;
        // Cancel takes a click of any button.
        if (this.cancel().contains(mouseX, mouseY)) { this.close(); return true; }
        SettingsGeometry.Rect rows = this.rows();
        // Clicks outside the rows, or with any but the left button, are consumed and ignored.
        if (!rows.contains(mouseX, mouseY) || button != 0) { return true; }
        SettingsGeometry.Rect bar = this.bar();
        if (bar != null && bar.contains(mouseX, mouseY)) {
            this.draggingBar = true;
            // A press on the bar jumps the scroll to the pointer at once, then keeps following it
            // through drags.
            this.barTo(mouseY);
            return true;
        }
        // The pointer's offset plus the scroll, divided by the row height: 60 pixels down with
        // scroll 20 gives 80 / 26 = row 3.
        int index = (mouseY - rows.y0 + this.scroll) / 26;
        List<PickerList.Entry> shown = this.model.shown();
        if (index < 0 || index >= shown.size()) { return true; }
        PickerList.Entry entry = shown.get(index);
        // The row's top is recomputed so the every button is hit-tested with the same rectangle
        // that drawEntry draws.
        int top = rows.y0 + index * 26 - this.scroll;
        // every is true only when the model offers it for this entry and the click lands on that
        // button; otherwise it is a plain pick.
        boolean every = this.model.offersEvery(entry)
                && this.everyButton(top, this.canvas.words("pelnolor.config.own.pick.every")).contains(mouseX, mouseY);
        this.pressed(entry, every);
        return true;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        if (this.draggingBar) {
            this.barTo((int) event.y());
            return true;
        }
        // Drags away from the bar are left to the base Screen.
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        if (event.button() == 0) { this.draggingBar = false; }
        return super.mouseReleased(event);
    }

    private SettingsGeometry.Rect bar() {
        SettingsGeometry.Rect rows = this.rows();
        // No bar while all rows fit.
        if (this.contentHeight() <= rows.height()) { return null; }
        return SettingsGeometry.Rect.sized(rows.x1 - 6, rows.y0, 6, rows.height());
    }

    private void barTo(final int mouseY) {
        SettingsGeometry.Rect rows = this.rows();
        // PickerList.barScroll turns the pointer's place on the track into a scroll, which is
        // clamped afterwards.
        this.scroll = PickerList.barScroll(mouseY, rows.y0, rows.height(), this.contentHeight(), rows.height());
        this.clamp();
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double across, final double delta) {
        int notches = (int) Math.signum(delta);
        // No motion, no scroll.
        if (notches == 0) { return false; }
        // Each wheel event moves three rows, 78 pixels, whatever delta's size.
        this.scroll -= notches * 3 * 26;
        this.clamp();
        return true;
    }

    // Drawing

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partial) { }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partial) {
        // Each drawn call stores the time since the previous mark and returns a new mark, so parts
        // 0 to 3 each time their own stretch.
        long mark = System.nanoTime();
        this.canvas.frame(graphics);
        SettingsPictures.frame();
        this.canvas.background(0, 0, this.width, this.height);
        this.canvas.pushClip(0, 0, this.width, HEADER);
        WornPathArt.lawnBand(graphics, this.width, HEADER);
        this.canvas.popClip();
        // A one-pixel gold rule just under the lawn band.
        this.canvas.fill(0, HEADER, this.width, HEADER + 1, Canvas.GOLD);

        String title = this.canvas.words(titleKey(this.model.kind));
        this.canvas.text(title, (this.width - this.canvas.width(title)) / 2, 16, Canvas.WHITE, true);
        mark = drawn(0, mark);

        // The search field, and how far the gathering has come beside it.
        SettingsGeometry.Rect field = new SettingsGeometry.Rect(this.panel.x0, SEARCH_TOP,
                this.panel.x0 + Math.min(220, this.panel.width()), SEARCH_TOP + 16);
        this.canvas.fill(field.x0, field.y0, field.x1, field.y1, Canvas.TAB_OPEN);
        Canvas.frame(this.canvas, field.x0, field.y0, field.x1, field.y1, Canvas.GOLD);
        // A magnifier, not the word "Search".
        this.canvas.icon("search", field.x0 + 1, field.y0);
        // The hint, while nothing is typed.
        if (this.search.text().isEmpty()) {
            // While the search is empty, the title's own words stand in as a greyed hint.
            this.canvas.text(this.canvas.words(titleKey(this.model.kind)),
                    field.x0 + 18, field.y0 + 4, Canvas.GREY, true);
        }
        // The text area starts 17 pixels in to clear the magnifier icon.
        this.search.draw(this.canvas,
                new SettingsGeometry.Rect(field.x0 + 17, field.y0 + 2, field.x1 - 2, field.y1 - 2),
                null, System.currentTimeMillis());

        PickerList.Gathering source = this.model.source();
        // Progress shows only while gathering is unfinished and total is above zero, which also
        // keeps the fill's division valid.
        if (!source.finished() && source.total > 0) {
            String gathering = this.canvas.words("pelnolor.config.own.pick.gathering", source.done(), source.total);
            int x = field.x1 + 8;
            this.canvas.text(this.canvas.trim(gathering, this.panel.x1 - x), x, field.y0 + 1,
                    Canvas.BODY, 0.75F);
            int bar = Math.max(0, this.panel.x1 - x);
            this.canvas.fill(x, field.y0 + 10, x + bar, field.y0 + 12, Canvas.TAB_OPEN);
            // The gold fill takes done / total of the bar: 30 of 120 on a 200-pixel bar fills 50.
            this.canvas.fill(x, field.y0 + 10, x + bar * source.done() / source.total, field.y0 + 12,
                    Canvas.GOLD);
        }
        mark = drawn(1, mark);

        // The row panel.
        Canvas.frame(this.canvas, this.panel.x0, this.panel.y0, this.panel.x1, this.panel.y1,
                Canvas.GOLD);
        SettingsGeometry.Rect rows = this.rows();
        this.canvas.panel(rows.x0, rows.y0, rows.x1, rows.y1);
        List<PickerList.Entry> shown = this.model.shown();
        this.clamp();
        long now = System.currentTimeMillis();
        this.canvas.pushClip(rows.x0, rows.y0, rows.x1, rows.y1);
        String every = this.canvas.words("pelnolor.config.own.pick.every");
        // Drawing starts at the first row not wholly scrolled away and stops at the first whose
        // top is past the panel; scroll 60 starts at row 2, whose top is 8 pixels above the panel
        // and clipped.
        int first = Math.max(0, this.scroll / 26);
        for (int i = first; i < shown.size(); i++) {
            int top = rows.y0 + i * 26 - this.scroll;
            if (top >= rows.y1) { break; }
            PickerList.Entry entry = shown.get(i);
            this.drawEntry(entry, top, rows, this.model.offersEvery(entry) ? every : null, mouseX, mouseY, now);
        }
        this.canvas.popClip();
        // Say nothing was found only once the gathering is done or a query is typed.
        if (shown.isEmpty() && (source.finished() || !this.model.query().trim().isEmpty())) {
            String none = this.canvas.words("pelnolor.config.own.pick.none", this.model.query());
            this.canvas.text(none, (this.width - this.canvas.width(none)) / 2,
                    rows.y0 + rows.height() / 2 - 4, Canvas.BODY, true);
        }

        // The scroll bar, when the rows run past it.
        if (this.contentHeight() > rows.height()) {
            SettingsGeometry.Rect track = SettingsGeometry.Rect.sized(rows.x1 - 6, rows.y0, 6, rows.height());
            this.canvas.fill(track.x0, track.y0, track.x1, track.y1, Canvas.TAB_OPEN);
            // The thumb is the view's share of the content, at least 16 pixels: view 260 over
            // content 520 gives 130, and scroll 130 of travel 260 puts it 65 pixels down.
            int size = Math.max(16, rows.height() * rows.height() / this.contentHeight());
            int travel = Math.max(1, this.contentHeight() - rows.height());
            int y = track.y0 + (rows.height() - size) * this.scroll / travel;
            this.canvas.fill(track.x0, y, track.x1, y + size, Canvas.RULE);
        }
        mark = drawn(2, mark);

        // The shift hint, and the Cancel button.
        this.canvas.text(this.canvas.trim(this.canvas.words("pelnolor.config.own.pick.shift"), this.cancel().x0 - 16), 8, this.height - 20,
                Canvas.GREY, true);
        SettingsGeometry.Rect cancel = this.cancel();
        boolean under = cancel.contains(mouseX, mouseY);
        this.canvas.fill(cancel.x0, cancel.y0, cancel.x1, cancel.y1,
                under ? Canvas.TAB_IDLE : Canvas.TAB_OPEN);
        Canvas.frame(this.canvas, cancel.x0, cancel.y0, cancel.x1, cancel.y1,
                under ? Canvas.GOLD : Canvas.RULE);
        String label = this.canvas.words("gui.cancel");
        this.canvas.text(label, cancel.x0 + (cancel.width() - this.canvas.width(label)) / 2, cancel.y0 + 6,
                under ? Canvas.GOLD : Canvas.WHITE, true);
        this.canvas.drawHover();
        // The last mark is not needed, so the returned time is dropped.
        drawn(3, mark);
    }

    /** Nanoseconds the last drawing spent in each of its four parts above. */
    static final long[] DRAWN_NANOS = new long[4];

    private static long drawn(final int part, final long since) {
        long now = System.nanoTime();
        DRAWN_NANOS[part] = now - since;
        return now;
    }

    /** {@link #DRAWN_NANOS}, sampled — a copy, never the shared array itself. */
    public static long[] drawnNanos() { return DRAWN_NANOS.clone(); }

    private void drawEntry(final PickerList.Entry entry, final int top, final SettingsGeometry.Rect rows,
            final String every, final int mouseX, final int mouseY, final long now) {
        // Room kept at the right for the every button, when the row has one.
        int statusWidth = every == null ? 0 : this.canvas.width(every) + 12;
        SettingsGeometry.PickerRow at =
                SettingsGeometry.pickerRow(rows.x0, top, rows.width() - 8, statusWidth);

        // A held entry never lights under the pointer and shows its name in grey.
        boolean held = this.model.holds(entry, false);
        // The top bound is the panel's top when the row is partly scrolled above it, so the hidden
        // part of the row does not count as under the pointer.
        boolean under = mouseY >= Math.max(top, rows.y0) && mouseY < top + 26 && mouseX >= rows.x0
                && mouseX < rows.x1;
        // The whole row lights under the pointer.
        if (under && !held) { this.canvas.fill(rows.x0, top, rows.x1, top + 26, Canvas.TAB_IDLE); }
        // The model's ticked check, given the current time, adds a 2-pixel gold mark at the row's
        // left edge.
        if (this.model.ticked(entry, now)) { this.canvas.fill(rows.x0, top, rows.x0 + 2, top + 26, Canvas.GOLD); }

        // The picture boxed, and beside it the name and the id.
        this.canvas.fill(at.frame.x0, at.frame.y0, at.frame.x1, at.frame.y1, Canvas.TAB_IDLE);
        if (entry.picture != null) { this.canvas.picture(entry.picture, at.picture.x0, at.picture.y0); }
        this.canvas.text(this.canvas.trim(entry.name, at.name.width()),
                at.name.x0, at.name.y0, held ? Canvas.GREY : Canvas.WHITE, true);
        // The id is drawn at 0.75 scale, so its trim width is the box width divided by 0.75.
        this.canvas.text(this.canvas.trim(entry.id, (int) (at.id.width() / 0.75F)),
                at.id.x0, at.id.y0, Canvas.GREY, 0.75F);

        if (every != null) {
            SettingsGeometry.Rect button = this.everyButton(top, every);
            // The every button lights only under the pointer and only while the entry is not
            // already held as every; a held one also shows its label in grey.
            boolean lit = button.contains(mouseX, mouseY) && !this.model.holds(entry, true);
            this.canvas.fill(button.x0, button.y0, button.x1, button.y1,
                    lit ? Canvas.TAB_IDLE : Canvas.TAB_OPEN);
            Canvas.frame(this.canvas, button.x0, button.y0, button.x1, button.y1,
                    lit ? Canvas.GOLD : Canvas.RULE);
            this.canvas.text(every, button.x0 + 6, button.y0 + 6,
                    this.model.holds(entry, true) ? Canvas.GREY : Canvas.WHITE, true);
        }
        // A one-pixel rule on the last line of each row separates it from the next.
        this.canvas.fill(rows.x0, top + 26 - 1, rows.x1, top + 26, Canvas.RULE);
    }

    /** The heading above the search — the words of the list being picked. */
    static String titleKey(final PickerList.Kind kind) {
        String key = ListRows.pickWords(kind);
        // Falls back to the plain search hint when the kind has no words of its own.
        return key == null ? "pelnolor.config.own.search.hint" : key;
    }

    @Override
    public boolean isPauseScreen() { return this.back == null || this.back.isPauseScreen(); }
}
