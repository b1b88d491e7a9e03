package com.pelnolor.client.gui;

import com.pelnolor.client.journeymap.JourneyMapColors;
import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.ColorMath;
import com.pelnolor.client.settings.ColorPicker;
import com.pelnolor.client.settings.HoverText;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.config.TrmtConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.MapColor;

/*
 * a color picker screen with a hex box and a preview strip showing the chosen
 * highlight over ground at every stage of wear
 */
public final class ColorField {

    /* the color used when the given hex does not parse */
    static final int DEFAULT = 0xAA44CC;
    /* the settings key holding the highlight strength */
    static final String HIGHLIGHT = "client.desirePathHighlight";

    private final ColorPicker picker;
    private final Consumer<String> apply;
    /* the highlight strength the preview strip mixes at; zero or less shows it
     * at full strength */
    private final float strength;

    /**
     * A hex that does not parse starts the picker at DEFAULT; strength is stored as given, and
     * preview() decides how zero or less is shown.
     */
    ColorField(String hex, float strength, Consumer<String> apply) {
        ColorMath.Parsed read = ColorMath.parse(hex);
        this.picker = new ColorPicker(read.reads() ? read.rgb : DEFAULT);
        this.strength = strength;
        this.apply = apply;
    }

    ColorPicker picker() { return picker; }

    /* the preview words wrapped for three-quarter scale text, at most four lines;
     * the fifth line is folded into the fourth and trimmed to fit */
    static List<String> previewLines(Canvas canvas, String words, int width) {
        // Text is drawn at 0.75 scale, so the wrap width is widened by 1/0.75. For example, a
        // width of 90 gives room for 120 unscaled pixels.
        int room = (int) (width / 0.75f);
        List<String> wrapped = HoverText.wrap(canvas, Collections.singletonList(words), room);
        if (wrapped.size() <= 4) return wrapped;
        // With five or more lines, the first four are kept and the fifth is appended to the
        // fourth, then trimmed to room. Any lines past the fifth are dropped.
        List<String> out = new java.util.ArrayList<>(wrapped.subList(0, 4));
        int last = out.size() - 1;
        out.set(last, canvas.trim(out.get(last) + " " + wrapped.get(last + 1), room));
        return out;
    }

    void typed(String text) { picker.typed(text); }

    /* true once the value is confirmed */
    boolean apply() {
        // While the picker holds the apply back, nothing is handed on and callers stay on the
        // screen.
        if (picker.applyHeld()) return false;
        apply.accept(ColorMath.hex(picker.rgb()));
        return true;
    }

    /* one cell per wear step: grass turning to darkened dirt, then highlighted
     * with the chosen color */
    static final int PREVIEW_CELLS = 16;

    int[] preview() {
        int[] out = new int[PREVIEW_CELLS];
        float shown = strength > 0.0f ? strength : 1.0f;
        for (int i = 0; i < PREVIEW_CELLS; i++) {
            // worn runs from 0 at the first cell to 1 at the last. For example, cell 5 of 16 gives
            // 5/15, about 0.33. A single cell would make this 0/0.
            float worn = i / (float) (PREVIEW_CELLS - 1);
            int ground = JourneyMapColors.darkenBy(
                    ColorMath.mix(MapColor.GRASS.col, MapColor.DIRT.col, worn), worn);
            // The alpha is forced to opaque because the cells are filled as ARGB.
            out[i] = 0xFF000000 | ColorMath.highlight(ground, picker.rgb(), shown, worn);
        }
        return out;
    }

    /** open a picker over any settings screen and hand down the chosen string. */
    public static void open(Screen parent, String hex, Consumer<String> apply) {
        Minecraft.getInstance().gui.setScreen(
                new Picker(parent, new ColorField(hex, highlightOf(parent), apply)));
    }

    /** a picker screen whose chosen color is not handed anywhere. */
    public static Screen forPhotograph(Screen parent, String hex) {
        // Here the chosen string is dropped, so the screen only shows the picker.
        return new Picker(parent, new ColorField(hex, highlightOf(parent), chosen -> { }));
    }

    /* the live highlight value when opened from a worn path settings screen,
     * otherwise the config value */
    private static float highlightOf(Screen parent) {
        // The model's value is used so the preview follows unsaved edits. If the value does not
        // read as a number it becomes 0.0, which the preview shows at full strength.
        if (parent instanceof WornPathScreen) {
            SettingsModel model = ((WornPathScreen) parent).model;
            SettingsModel.Setting setting = model.setting(HIGHLIGHT);
            if (setting != null) return (float) ConfigWords.number(model.value(setting), 0.0);
        }
        return TrmtConfig.desirePathHighlight;
    }

    static final class Picker extends Screen {

        private final Screen parent;
        private final ColorField field;
        private EditBox hex;
        private SettingsCanvas canvas;

        Picker(Screen parent, ColorField field) {
            super(Component.literal("TRMT: Reimagined"));
            this.parent = parent;
            this.field = field;
        }

        @Override
        protected void init() {
            clearWidgets();
            canvas = new SettingsCanvas(minecraft, width, height);
            /* the parent is drawn behind the picker, so it is laid out at this size too */
            if (parent != null) parent.init(width, height);
            ColorPicker picker = field.picker();
            picker.layout(new SettingsGeometry.Rect(0, 0, width, height));
            SettingsGeometry.Rect at = picker.hexField();
            // The box sits 3 pixels in from the sides and 2 from the top of hexField, and is 10
            // pixels high.
            hex = new EditBox(font, at.x0 + 3, at.y0 + 2, at.width() - 6, 10, Component.literal(""));
            hex.setBordered(false);
            hex.setMaxLength(7);
            hex.setValue(picker.hexText());
            hex.setTextColor(0xFF9A8F7A);
        }

        /**
         * This is left empty because the parent screen is drawn and dimmed in its place.
         */
        public void extractBackground(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float f) { }

        @Override
        public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float partial) {
            // The mouse is passed as -1,-1 so nothing on the parent reacts to hover under the
            // picker.
            if (parent != null) parent.extractRenderState(ctx, -1, -1, partial);
            canvas.frame(ctx);
            /* dim the parent screen behind the picker */
            canvas.fill(0, 0, width, height, 0xA0000000);
            ColorPicker picker = field.picker();
            picker.draw(canvas, mouseX, mouseY);
            /* the preview strip; the last cell takes whatever width is left over */
            SettingsGeometry.Rect strip = picker.preview();
            int[] cells = field.preview();
            // Integer division leaves a remainder, which the last cell absorbs. For example, a 100
            // pixel strip gives 6 pixel cells, and the last cell spans 90 to 100.
            int cell = strip.width() / cells.length;
            for (int i = 0; i < cells.length; i++) {
                int x0 = strip.x0 + i * cell;
                int x1 = i == cells.length - 1 ? strip.x1 : x0 + cell;
                canvas.fill(x0, strip.y0, x1, strip.y1, cells[i]);
            }
            // This frame is drawn one pixel outside the strip on every side.
            Canvas.frame(canvas, strip.x0 - 1, strip.y0 - 1, strip.x1 + 1, strip.y1 + 1, 0xFF664F2A);
            drawPreviewWords(canvas, picker.previewWords());
            SettingsGeometry.Rect at = picker.hexField();
            canvas.fill(at.x0, at.y0, at.x1, at.y1, 0xFF271A11);
            // Focus takes precedence over a refusal, so the red border only shows while the box is
            // unfocused.
            Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1,
                    hex.isFocused() ? 0xFFF0C460
                        : picker.refusal() != null ? 0xFFFF5555 : 0xFF664F2A);
            hex.setTextColor(picker.refusal() != null ? 0xFFFF5555 : 0xFF9A8F7A);
            // The box is never added as a widget, so it is drawn here and fed input by hand.
            hex.extractRenderState(ctx, mouseX, mouseY, partial);
            canvas.drewText();
        }

        /* the words describing the preview, at three-quarter scale */
        static void drawPreviewWords(Canvas canvas, SettingsGeometry.Rect at) {
            // Lines are spaced 7 pixels apart to suit the 0.75 scale text.
            List<String> lines = previewLines(canvas,
                    canvas.words("pelnolor.config.own.color.preview"), at.width());
            for (int i = 0; i < lines.size(); i++) {
                canvas.text(lines.get(i), at.x0, at.y0 + i * 7, 0xFF9A8F7A, 0.75f);
            }
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
            double rawX = event.x();
            double rawY = event.y();
            int mouseX = (int) rawX;
            int mouseY = (int) rawY;
            ColorPicker picker = field.picker();
            // Every click reaches the box first, so the box can take or drop focus before the
            // picker sees the press.
            hex.mouseClicked(event, doubled);
            /* clicks inside the hex box belong to the box alone */
            if (picker.hexField().contains(mouseX, mouseY)) return true;
            // Press results are 2 for apply, 3 for cancel and 1 for a changed color; anything else
            // does nothing. Apply only leaves the screen once field.apply() confirms.
            switch (picker.press(mouseX, mouseY)) {
                case 2:
                    if (field.apply()) back();
                    break;
                case 3:                        // * cancel
                    back();
                    break;
                case 1:                        // * the box shows the hex the press landed on
                    hex.setValue(picker.hexText());
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
            double x = event.x();
            double y = event.y();
            ColorPicker picker = field.picker();
            // A false result lets the screen handle a drag the picker did not start.
            if (!picker.dragging()) return false;
            picker.drag((int) x, (int) y);
            // The box is refreshed on every drag step so it shows the color under the pointer.
            hex.setValue(picker.hexText());
            return true;
        }

        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            double x = event.x();
            double y = event.y();
            int button = event.button();
            // Only the left button ends a picker drag.
            if (button == 0) field.picker().release();
            return true;
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            int key = event.key();
            if (key == 41) {   // * escape
                back();
                return true;
            }
            if (key == 40 || key == 88) {   // * enter, keypad enter
                if (field.apply()) back();
                return true;
            }
            /* the box only takes input while focused, so typing focuses it */
            if (!hex.isFocused()) hex.setFocused(true);
            String before = hex.getValue();
            hex.keyPressed(event);
            // Only a real change is handed on, so keys that move the cursor do not re-read the
            // value.
            if (!hex.getValue().equals(before)) field.typed(hex.getValue());
            return true;
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            if (!hex.isFocused()) hex.setFocused(true);
            String before = hex.getValue();
            hex.charTyped(event);
            if (!hex.getValue().equals(before)) field.typed(hex.getValue());
            return true;
        }

        @Override
        public void tick() {
            WidgetEvents.hearTyping(this);
        }

        @Override
        public void removed() { }

        @Override
        public boolean isPauseScreen() { return parent == null || parent.isPauseScreen(); }

        private void back() {
            // With a null parent, this closes the screen.
            minecraft.gui.setScreen(parent);
        }
    }
}
