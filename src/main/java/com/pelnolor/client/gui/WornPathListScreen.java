/*
 * Edits one list setting on a full-window screen. The constructor seeds a private Edits with the
 * setting's current value and default. Each init rebuilds the frame, the panel and a ListRows from
 * the window size and that value, and every key goes first to the rows, then to the screen's
 * shortcuts and scrolling keys. Each frame re-clamps the scroll and lays the rows out at the
 * scroll offset before drawing them clipped to the panel. Only keep passes the rows' lines to the
 * parent's editLines, and it refuses while the rows report any refusal; Cancel and key 41 go back
 * without passing anything.
 */
package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.Edits;
import com.pelnolor.client.settings.SettingsGeometry;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The full-window screen for editing one list setting. It works on its own copy of the setting's
 * value, with its own undo; nothing goes back to the parent screen until Done.
 *
 * <p>A line the rows refuse is counted, and Done is held until the refusal count is zero.
 */
public final class WornPathListScreen extends Screen {

    /** Breathing room between the frame's header rule and the panel it holds. */
    private static final int TOP_GAP = 4;

    /**
     * The screen shown again on Done, Cancel or key 41; its model is borrowed for titles,
     * summaries and the starting value.
     */
    private final WornPathScreen parent;
    private final SettingsModel model;
    private final SettingsModel.Setting setting;

    /**
     * This screen's own Edits, covering only this one setting, so undo here never reaches the
     * parent's changes.
     */
    private final Edits edits;
    private SettingsCanvas canvas;

    /** The drawing of the rows, built once the size is known. */
    private ListRows rows;
    /**
     * Window geometry from SettingsGeometry.of, supplying the header, header rule, panel, Done and
     * Cancel rectangles; rebuilt on every init.
     */
    private SettingsGeometry.Frame frame;
    /** The fill behind the rows. */
    private SettingsGeometry.Rect panel;

    /** Rows scrolled off the top, in pixels. */
    private int scroll;
    /** The player is dragging the scroll bar. */
    private boolean draggingThumb;

    /** A row to draw as if the pointer rested on it; -1 follows the real pointer. */
    private int hoverOnLine = -1;

    /**
     * Both maps hold the single key setting.id: the model's current value as the opening value and
     * the model's recorded default as the default.
     */
    WornPathListScreen(final WornPathScreen parent, final SettingsModel.Setting setting) {
        super(Component.literal("TRMT: Reimagined"));
        this.parent = parent;
        this.model = parent.model;
        this.setting = setting;
        Map<String, String> opening = new HashMap<>();
        opening.put(setting.id, this.model.value(setting));
        Map<String, String> defaults = new HashMap<>();
        defaults.put(setting.id, this.model.edits().defaultOf(setting.id));
        this.edits = new Edits(opening, defaults);
    }

    /** Draw as if the pointer rested on the given row's line. */
    public WornPathListScreen withHoverOnLine(final int index) {
        this.hoverOnLine = index;
        return this;
    }

    @Override
    protected void init() {
        // Runs again on every resize, so the rows are rebuilt from the value held in edits rather
        // than carried over from the old rows object.
        this.clearWidgets();
        this.canvas = new SettingsCanvas(this.minecraft, this.width, this.height);
        this.frame = SettingsGeometry.of(this.width, this.height, false, false);
        // The panel keeps the frame panel's sides and bottom but starts TOP_GAP pixels below the
        // header's lower edge.
        int top = this.frame.header.y1 + TOP_GAP;
        this.panel = new SettingsGeometry.Rect(this.frame.panel.x0, top, this.frame.panel.x1, this.frame.panel.y1);
        SettingsGeometry.Rect inside = this.inside();
        // The rows start 4 pixels into the panel, and their width leaves room for the 6-pixel
        // scroll bar and margins of 2 and 8; an inside width of 300 gives rows 284 wide.
        this.rows = new ListRows(ConfigLayout.listKind(this.setting.category, this.setting.key),
                SettingsModel.lines(this.edits.value(this.setting.id)), this.edits, this.setting.id,
                inside.x0 + 4, inside.width() - 6 - 2 - 8);
        // When the rows change height they call clamp, so a shrinking list cannot leave the scroll
        // past its new end.
        this.rows.onResize(this::clamp);
        this.clamp();
    }

    @Override public void tick() { WidgetEvents.hearTyping(this); }

    @Override public void removed() {}

    /**
     * One pixel in from the panel, which keeps the rows off the gold frame drawn around the panel.
     */
    private SettingsGeometry.Rect inside() { return this.panel.inset(1); }

    private void clamp() {
        if (this.rows == null) { return; }
        // The upper bound is the rows' height plus 4 pixels of padding, less the visible height;
        // rows 200 high in a 150 view allow up to 54, and a list shorter than the view gives 0.
        this.scroll = Math.max(0, Math.min(this.scroll, this.rows.height() + 4 - this.inside().height()));
    }

    /** Determine if Done is held back — the count of rows the game would refuse, not whether any exist. */
    private boolean held() { return this.rows != null && this.rows.refusals() > 0; }

    private void keep() {
        // While held, keep quietly does nothing, so both Done and the control shortcut leave the
        // screen open.
        if (this.held()) { return; }
        List<String> kept = this.rows.lines();
        this.parent.editLines(this.setting.property, kept.toArray(new String[kept.size()]));
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public boolean keyPressed(final KeyEvent event) {
        int key = event.key();
        // Key presses arrive as character 0 with a key code, and typed characters as key -1, so
        // keyTyped receives each event once in one of the two forms; every event is consumed.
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
        // The rows get each key first, and a key they use never reaches the shortcuts below, so
        // key 41 while a row takes typing stays with that row.
        if (this.rows.keyTyped(typed, key)) { return; }
        // Key 41 returns to the parent without keep, dropping every change made here.
        if (key == 41) { this.minecraft.gui.setScreen(this.parent); return; }
        // Undo acts only on this screen's Edits; the parent's undo history is untouched.
        if (this.minecraft.hasControlDown() && key == 29) { this.edits.undoLast(); return; }
        if (this.minecraft.hasControlDown() && key == 22) { this.keep(); return; }
        // Scrolling keys — reached only when the rows did not take the key.
        int page = this.inside().height() - 30;
        if (key == 75) { this.scroll -= page; }
        else if (key == 78) { this.scroll += page; }
        else if (key == 74) { this.scroll = 0; }
        else if (key == 77) { this.scroll = 1073741823; }
        this.clamp();
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubled) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        int mouseX = (int) x;
        int mouseY = (int) y;
        // Done is tested before Cancel and the panel; a click on a held Done is still consumed.
        if (this.frame.done.contains(mouseX, mouseY)) { this.keep(); return true; }
        if (this.frame.cancel.contains(mouseX, mouseY)) {
            this.minecraft.gui.setScreen(this.parent);
            return true;
        }
        SettingsGeometry.Rect inside = this.inside();
        SettingsGeometry.Rect track = this.track();
        // Any button on the track is consumed, but only the left one starts a drag; the click
        // itself does not move the scroll.
        if (track != null && track.contains(mouseX, mouseY)) { this.draggingThumb = button == 0; return true; }
        // A click outside the panel drops the rows' focus.
        if (inside.contains(mouseX, mouseY)) { this.rows.mouseClicked(mouseX, mouseY, button); }
        else { this.rows.blur(); }
        return true;
    }

    @Override
    public boolean mouseDragged(final MouseButtonEvent event, final double dx, final double dy) {
        double x = event.x();
        double y = event.y();
        int mouseX = (int) x;
        int mouseY = (int) y;
        // Drags always reach the rows first, then move the scroll only while the thumb is held.
        this.rows.mouseDragged(mouseX, mouseY);
        SettingsGeometry.Rect track = this.track();
        if (this.draggingThumb && track != null) {
            // The pointer's offset in the track scales to the scroll range: track top 50, height
            // 150, range 54, pointer at 125 gives 75 * 54 / 150 = 27. Math.max stops a division by
            // zero.
            this.scroll = (mouseY - track.y0) * (this.rows.height() + 4 - this.inside().height())
                    / Math.max(1, track.height());
            this.clamp();
        }
        return true;
    }

    @Override
    public boolean mouseReleased(final MouseButtonEvent event) {
        double x = event.x();
        double y = event.y();
        int button = event.button();
        // Only the left button ends a thumb drag and reaches the rows' release handling.
        if (button == 0) { this.rows.mouseReleased((int) x, (int) y); this.draggingThumb = false; }
        return true;
    }

    @Override
    public boolean mouseScrolled(final double x, final double y, final double across, final double delta) {
        // Only the wheel's direction counts: each event moves three rows of 30 pixels, 90 in all,
        // however large delta is.
        int notches = (int) Math.signum(delta);
        // No motion, no scroll.
        if (notches == 0) { return false; }
        this.scroll -= notches * 3 * 30;
        this.clamp();
        return true;
    }

    /** The scroll bar at the right, shown only while the rows run past the panel. */
    private SettingsGeometry.Rect track() {
        SettingsGeometry.Rect inside = this.inside();
        // No track while the padded rows fit the view; every caller checks for null.
        if (this.rows == null || this.rows.height() + 4 <= inside.height()) { return null; }
        // A 6-pixel strip at the inside's right edge, the same 6 pixels left out of the rows'
        // width in init.
        return SettingsGeometry.Rect.sized(inside.x1 - 6, inside.y0, 6, inside.height());
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partial) { }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor graphics, final int mouseX, final int mouseY,
            final float partial) {
        // Binds the canvas to this frame's graphics before any drawing.
        this.canvas.frame(graphics);
        SettingsPictures.frame();
        this.canvas.background(0, 0, this.width, this.height);
        // The lawn band is clipped to the header so it cannot spill into the panel.
        this.canvas.pushClip(0, 0, this.width, this.frame.header.y1);
        WornPathArt.lawnBand(graphics, this.width, this.frame.header.y1);
        this.canvas.popClip();
        this.canvas.fill(this.frame.headerRule.x0, this.frame.headerRule.y0, this.frame.headerRule.x1,
                this.frame.headerRule.y1, Canvas.GOLD);
        String title = this.model.title(this.setting);
        this.canvas.text(title, (this.width - this.canvas.width(title)) / 2, this.frame.compact ? 3 : 8,
                Canvas.WHITE, true);
        String summary = this.model.summary(this.setting);
        if (summary != null && !summary.isEmpty()) {
            // The summary is drawn at 0.75 scale, so its unscaled trim width is the window width
            // less 16, divided by 0.75: a 400-wide window allows 512, and centring uses the scaled
            // width.
            String shown = this.canvas.trim(summary, (int) ((this.width - 16) / 0.75F));
            this.canvas.text(shown, (this.width - (int) (this.canvas.width(shown) * 0.75F)) / 2,
                    this.frame.compact ? 14 : 22, Canvas.BODY, 0.75F);
        }
        SettingsGeometry.Rect inside = this.inside();
        Canvas.frame(this.canvas, this.panel.x0, this.panel.y0, this.panel.x1, this.panel.y1, Canvas.GOLD);
        this.canvas.panel(inside.x0, inside.y0, inside.x1, inside.y1);
        // Clamped again because the rows' height can change between input events and drawing.
        this.clamp();
        // The 2-pixel top offset is part of the 4 pixels of padding added to the rows' height in
        // clamp and track.
        this.rows.layout(inside.y0 + 2 - this.scroll);
        this.rows.visible(inside.y0, inside.y1);
        int pointerX = mouseX;
        int pointerY = mouseY;
        // A forced hover swaps in a pointer 44 pixels in and 30 pixels per row down; with index 1,
        // inside top 50 and scroll 0, y is 50 + 2 + 24 + 30 + 6 = 112.
        if (this.hoverOnLine >= 0) {
            pointerX = inside.x0 + 4 + 40;
            pointerY = inside.y0 + 2 - this.scroll + 24 + this.hoverOnLine * 30 + 6;
        }
        this.canvas.pushClip(inside.x0, inside.y0, inside.x1, inside.y1);
        this.rows.draw(this.canvas, pointerX, pointerY);
        this.canvas.popClip();
        SettingsGeometry.Rect track = this.track();
        if (track != null) {
            this.canvas.fill(track.x0, track.y0, track.x1, track.y1, Canvas.TAB_OPEN);
            int total = this.rows.height() + 4;
            // The thumb takes the view's share of the total, at least 16 pixels: view 150 and
            // total 204 give 110, and scroll 27 of range 54 puts it 20 pixels down the track.
            int size = Math.max(16, inside.height() * inside.height() / total);
            int y = track.y0 + (inside.height() - size) * this.scroll / Math.max(1, total - inside.height());
            boolean lit = this.draggingThumb
                    || SettingsGeometry.Rect.sized(track.x0, y, track.width(), size).contains(mouseX, mouseY);
            this.canvas.fill(track.x0, y, track.x1, y + size, lit ? Canvas.GOLD : Canvas.RULE);
        }
        boolean held = this.held();
        // When held, Done shows the refusal message, singular or with the count, and is drawn
        // disabled.
        String done = held
                ? (this.rows.refusals() == 1
                        ? this.canvas.words("pelnolor.config.own.fix.one")
                        : this.canvas.words("pelnolor.config.own.fix.many", this.rows.refusals()))
                : this.canvas.words("gui.done");
        this.button(this.frame.done, done, !held, mouseX, mouseY);
        this.button(this.frame.cancel, this.canvas.words("gui.cancel"), true, mouseX, mouseY);
        this.canvas.drawHover();
    }

    private void button(final SettingsGeometry.Rect at, final String label, final boolean enabled, final int mouseX,
            final int mouseY) {
        // A disabled button never lights, so a held Done ignores the pointer.
        boolean under = enabled && at.contains(mouseX, mouseY);
        this.canvas.fill(at.x0, at.y0, at.x1, at.y1, under ? Canvas.TAB_IDLE : Canvas.TAB_OPEN);
        Canvas.frame(this.canvas, at.x0, at.y0, at.x1, at.y1, under ? Canvas.GOLD : Canvas.RULE);
        String shown = this.canvas.trim(label, at.width() - 6);
        // The label is centred and set (height - 8) / 2 from the top, 6 pixels for a 20-high
        // button.
        this.canvas.text(shown, at.x0 + (at.width() - this.canvas.width(shown)) / 2, at.y0 + (at.height() - 8) / 2,
                !enabled ? Canvas.GREY : (under ? Canvas.GOLD : Canvas.WHITE), true);
    }

    @Override
    public boolean isPauseScreen() {
        // Pauses the game when there is no parent or when the parent pauses.
        return this.parent == null || this.parent.isPauseScreen();
    }

    /** The rows' current lines, empty before the screen is laid out. */
    List<String> lines() { return this.rows == null ? Collections.emptyList() : this.rows.lines(); }
}
