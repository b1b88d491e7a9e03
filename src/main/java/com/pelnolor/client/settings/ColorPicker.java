/*
 * Holds the state and layout of a modal colour picker: a saturation/value square, a vertical hue
 * bar, a row of ready swatches, a hex text field and apply and cancel buttons. The caller must
 * call layout with the screen bounds before any press, drag or draw, since every rectangle is null
 * until then, and then forwards mouse presses, drags, releases and typed hex text. The picker
 * keeps rgb, its HSV form and the hex text in step, and press returns APPLY or CANCEL for the
 * caller to act on, with rgb() holding the chosen colour.
 */
package com.pelnolor.client.settings;

import com.pelnolor.client.settings.SettingsGeometry.Rect;

public final class ColorPicker {

    public static final int WIDTH = 220;

    public static final int HEIGHT = 170;

    public static final int SQUARE = 128;

    public static final int BAR = 12;

    public static final int SMALL_LINE = 7;

    public static final int PREVIEW_WORDS_LINES = 4;

    /**
     * Swatch colours as 24-bit RGB; the eight of them at a 16-pixel step span the 128-pixel width
     * of the square.
     */
    private static final int[] READY = {
        0xAA44CC, 0xE04040, 0xE0A030, 0xE0E040,
        0x40C040, 0x40C0E0, 0x4060E0, 0xFFFFFF
    };

    /**
     * Result codes of press; NONE also serves as the "nothing held" value of dragging.
     */
    public static final int NONE = 0;

    public static final int TOOK = 1;

    public static final int APPLY = 2;

    public static final int CANCEL = 3;

    private static final int SQUARE_PART = 1;

    private static final int BAR_PART = 2;

    private float hue;

    private float saturation;

    private float value;

    private int rgb;

    private String hexText;

    /**
     * Set while the hex text fails to parse; it holds back apply and its reason is drawn under the
     * field.
     */
    private NumberWords.Refusal refusal;

    private int dragging;

    private Rect box;

    private Rect square;

    private Rect bar;

    private Rect[] swatches;

    private Rect preview;

    private Rect previewWords;

    private Rect hexWords;

    private Rect hexField;

    private Rect apply;

    private Rect cancel;

    public ColorPicker(int rgb) {
        take(rgb & 0xFFFFFF, 0.0F);
    }

    /**
     * Returns a copy, so callers cannot change the shared palette.
     */
    public static int[] ready() {
        return READY.clone();
    }

    /**
     * Sets every colour field from one RGB value and clears any refusal. keepHue becomes the hue
     * for grey or black, so picking such a colour does not move the hue bar.
     */
    private void take(int color, float keepHue) {
        rgb = color;
        float[] hsv = ColorMath.rgbToHsv(color, keepHue);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        hexText = ColorMath.hex(color);
        refusal = null;
    }

    /**
     * Centres the box on the screen, puts the square and hue bar side by side under the title,
     * stacks preview, labels, hex field and buttons in a column to their right, and lays the
     * swatch row along the bottom.
     */
    public void layout(Rect screen) {
        int x = screen.x0 + (screen.width() - WIDTH) / 2;
        int y = screen.y0 + (screen.height() - HEIGHT) / 2;
        box = Rect.sized(x, y, WIDTH, HEIGHT);
        square = Rect.sized(x + 6, y + 18, SQUARE, SQUARE);
        bar = Rect.sized(square.x1 + 3, y + 18, BAR, SQUARE);
        int right = bar.x1 + 3;
        preview = Rect.sized(right, y + 18, 64, 16);
        previewWords = Rect.sized(right, y + 36, 64, 28);
        hexWords = Rect.sized(right, previewWords.y1 + 2, 64, SMALL_LINE);
        hexField = Rect.sized(right, hexWords.y1 + 2, 64, 12);
        apply = Rect.sized(right, y + 110, 64, 16);
        cancel = Rect.sized(right, y + 130, 64, 16);
        int[] ready = ready();
        swatches = new Rect[ready.length];
        for (int i = 0; i < ready.length; i++) {
            swatches[i] = Rect.sized(square.x0 + i * 16, y + 150, 14, 14);
        }
    }

    public int rgb() {
        return rgb;
    }

    public float hue() {
        return hue;
    }

    public float saturation() {
        return saturation;
    }

    public float value() {
        return value;
    }

    public String hexText() {
        return hexText;
    }

    public NumberWords.Refusal refusal() {
        return refusal;
    }

    public boolean applyHeld() {
        return refusal != null;
    }

    public Rect box() {
        return box;
    }

    public Rect square() {
        return square;
    }

    public Rect bar() {
        return bar;
    }

    public Rect swatch(int index) {
        return swatches[index];
    }

    public Rect preview() {
        return preview;
    }

    public Rect previewWords() {
        return previewWords;
    }

    public Rect hexWords() {
        return hexWords;
    }

    public Rect hexField() {
        return hexField;
    }

    public Rect apply() {
        return apply;
    }

    public Rect cancel() {
        return cancel;
    }

    /**
     * Maps saturation across the square's 128 columns; 0.5 gives 63.5, rounded to column 64. Value
     * 1 sits on the top row and hue 0 at the top of the bar.
     */
    public int ringX() {
        return square.x0 + Math.round(saturation * (SQUARE - 1));
    }

    public int ringY() {
        return square.y0 + Math.round((1.0F - value) * (SQUARE - 1));
    }

    public int markerY() {
        return bar.y0 + Math.round(hue * (SQUARE - 1));
    }

    /**
     * Tests the square, bar, swatches, apply and cancel in that order. A press on the square or
     * bar starts a drag and applies that point at once. Apply returns TOOK instead of APPLY while
     * the hex text is refused, so the click is swallowed; any other point inside the box is
     * swallowed as well, and only clicks outside return NONE.
     */
    public int press(int x, int y) {
        if (square.contains(x, y)) {
            dragging = SQUARE_PART;
            drag(x, y);
            return TOOK;
        }
        if (bar.contains(x, y)) {
            dragging = BAR_PART;
            drag(x, y);
            return TOOK;
        }
        int[] ready = ready();
        for (int i = 0; i < swatches.length; i++) {
            if (swatches[i].contains(x, y)) {
                // Passing the current hue keeps the bar in place for the white swatch, which has
                // no hue of its own.
                take(ready[i], hue);
                return TOOK;
            }
        }
        if (apply.contains(x, y)) {
            return applyHeld() ? TOOK : APPLY;
        }
        if (cancel.contains(x, y)) {
            return CANCEL;
        }
        return box.contains(x, y) ? TOOK : NONE;
    }

    /**
     * Moves only the control the press grabbed, clamping positions outside it to its edge so the
     * drag keeps working past the border. Each move rebuilds rgb and hex from HSV and drops any
     * refusal.
     */
    public void drag(int x, int y) {
        if (dragging == SQUARE_PART) {
            saturation = unit((x - square.x0) / (float) (SQUARE - 1));
            value = 1.0F - unit((y - square.y0) / (float) (SQUARE - 1));
        } else if (dragging == BAR_PART) {
            hue = unit((y - bar.y0) / (float) (SQUARE - 1));
            // Keeps hue below 1, the same range rgbToHsv yields.
            if (hue >= 1.0F) {
                hue = 0.999F;
            }
        } else {
            return;
        }
        rgb = ColorMath.hsvToRgb(hue, saturation, value);
        hexText = ColorMath.hex(rgb);
        refusal = null;
    }

    public void release() {
        dragging = NONE;
    }

    public boolean dragging() {
        return dragging != NONE;
    }

    private static float unit(float at) {
        return at < 0.0F ? 0.0F : (at > 1.0F ? 1.0F : at);
    }

    /**
     * Valid text replaces the colour, keeping the hue for greys; invalid text is kept as typed
     * with its refusal, leaving rgb at the last good colour.
     */
    public void typed(String text) {
        ColorMath.Parsed parsed = ColorMath.parse(text);
        if (parsed.reads()) {
            take(parsed.rgb, hue);
            return;
        }
        hexText = text;
        refusal = parsed.refusal;
    }

    public void draw(Canvas canvas, int mouseX, int mouseY) {
        canvas.panel(box.x0, box.y0, box.x1, box.y1);
        Canvas.frame(canvas, box.x0, box.y0, box.x1, box.y1, Canvas.GOLD);
        canvas.text(canvas.words("pelnolor.config.own.color.pick"), box.x0 + 6, box.y0 + 5, Canvas.GOLD, true);

        // The square is white at top left, the pure hue at top right and black along the bottom,
        // so saturation rises rightward and value rises upward.
        int pure = 0xFF000000 | ColorMath.hsvToRgb(hue, 1.0F, 1.0F);
        canvas.gradient(square.x0, square.y0, square.x1, square.y1,
            0xFFFFFFFF, pure, 0xFF000000, 0xFF000000);
        // A black ring on bright colours and a white one on dark ones keep the 5-pixel ring
        // visible.
        int ringColor = value > 0.5F ? 0xFF000000 : 0xFFFFFFFF;
        int rx = ringX();
        int ry = ringY();
        Canvas.frame(canvas, rx - 2, ry - 2, rx + 3, ry + 3, ringColor);

        // Six gradients between adjacent pure hues make the hue strip; integer bounds 128*part/6
        // give 0, 21, 42, 64, 85, 106, 128, so each segment starts where the last ended.
        for (int part = 0; part < 6; part++) {
            int top = bar.y0 + part * SQUARE / 6;
            int bottom = bar.y0 + (part + 1) * SQUARE / 6;
            int upper = 0xFF000000 | ColorMath.hsvToRgb(part / 6.0F, 1.0F, 1.0F);
            int lower = 0xFF000000 | ColorMath.hsvToRgb((part + 1) / 6.0F, 1.0F, 1.0F);
            canvas.gradient(bar.x0, top, bar.x1, bottom, upper, upper, lower, lower);
        }
        int my = markerY();
        // A white one-pixel line between two black ones keeps the marker readable on any hue.
        canvas.fill(bar.x0 - 2, my, bar.x1 + 2, my + 1, 0xFFFFFFFF);
        canvas.fill(bar.x0 - 2, my - 1, bar.x1 + 2, my, Canvas.OUTLINE);
        canvas.fill(bar.x0 - 2, my + 1, bar.x1 + 2, my + 2, Canvas.OUTLINE);

        int[] ready = ready();
        for (int i = 0; i < swatches.length; i++) {
            Rect one = swatches[i];
            canvas.fill(one.x0, one.y0, one.x1, one.y1, 0xFF000000 | ready[i]);
            // Gold marks a hovered swatch or the one equal to the current colour.
            Canvas.frame(canvas, one.x0, one.y0, one.x1, one.y1,
                one.contains(mouseX, mouseY) || ready[i] == rgb ? Canvas.GOLD : Canvas.RULE);
        }

        canvas.text(canvas.words("pelnolor.config.own.color.hex"), hexWords.x0, hexWords.y0, Canvas.GREY, 0.75F);
        if (refusal != null) {
            String why = canvas.words(refusal.key,
                refusal.arg == null ? new Object[0] : new Object[] { refusal.arg });
            // The reason is drawn at 0.75 scale, so the width up to the box's right edge is
            // divided by 0.75 to trim in unscaled units.
            canvas.text(canvas.trim(why, (int) ((box.x1 - hexField.x0 - 4) / 0.75F)),
                hexField.x0, hexField.y1 + 2, Canvas.RED, 0.75F);
        }

        button(canvas, apply, canvas.words("pelnolor.config.own.color.apply"), !applyHeld(), mouseX, mouseY);
        button(canvas, cancel, canvas.words("gui.cancel"), true, mouseX, mouseY);
    }

    /**
     * Disabled buttons get no hover highlight and grey text. The label is trimmed to leave 2
     * pixels on each side and centred both ways.
     */
    private static void button(Canvas canvas, Rect at, String label, boolean enabled, int mouseX, int mouseY) {
        canvas.fill(at.x0, at.y0, at.x1, at.y1, Canvas.TAB_IDLE);
        boolean under = enabled && at.contains(mouseX, mouseY);
        Canvas.frame(canvas, at.x0, at.y0, at.x1, at.y1, under ? Canvas.GOLD : Canvas.RULE);
        String shown = canvas.trim(label, at.width() - 4);
        canvas.text(shown, at.x0 + (at.width() - canvas.width(shown)) / 2,
            at.y0 + (at.height() - canvas.lineHeight() + 2) / 2,
            enabled ? Canvas.WHITE : Canvas.GREY, true);
    }
}
