package com.pelnolor.client.settings;

import java.math.BigDecimal;

/*
 * A slider is one value in a rectangle: where it may go, and the kind that decides how that travel is counted.
 *
 * A grab at the bar takes that point for the value; a drag tracks the cursor while held; arrow keys step one kind-step each way.
 * Every placing goes through {@link SliderRule}, so the value is always one its kind allows.
 *
 * The picture is two pieces, a bar and a handle, with a frame drawn round the bar.
 */
public final class Slider {

    /** The handle's width. */
    public static final int HANDLE = 8;

    /** The stages a bar is drawn in, unless an integer range has fewer values. */
    public static final int LEAST_STAGES = 6;

    /** Stages for the bar's wear: an integer range of two to five values gets one stage per value, anything else six. */
    public static int stagesFor(double min, double max, char kind) {
        if (kind == 'I') {
            // A range of 0 to 3 gives 4 stages, while 0 to 10 gives 11 values and falls back to 6.
            long values = Math.round(max - min) + 1L;
            if (values >= 2L && values < 6L) return (int) values;
        }
        return LEAST_STAGES;
    }

    /**
     * How full each of {@code cells} cells is when a bar is filled to {@code along}: the cells before the fill are whole,
     * the one it stops in is partly full, the rest are empty.  There is always at least one cell.
     */
    public static double[] cellWear(int cells, double along) {
        // Zero or negative cells are drawn as one.
        int whole = Math.max(1, cells);
        double at = Math.max(0, Math.min(1, along)) * whole;
        double[] wear = new double[whole];
        for (int i = 0; i < whole; i++) {
            // With 4 cells filled to 0.6, at is 2.4, so the wear is 1, 1, 0.4, 0. An along outside
            // 0 to 1 is clamped first.
            wear[i] = Math.max(0, Math.min(1, at - i));
        }
        return wear;
    }

    /**
     * One of the two pieces of a slider, as handed to the canvas.
     *
     * {@code fraction} is where the value rests along the slider's range.
     *
     * {@code stages} is {@link #stagesFor} for the bar, and {@link #LEAST_STAGES} unless given.
     */
    public static final class Piece {
        public static final String BAR = "bar";
        public static final String HANDLE = "handle";

        public final String name;
        public final int width;
        public final int height;
        public final double fraction;
        public final int stages;

        public Piece(String name, int width, int height, double fraction) {
            this(name, width, height, fraction, LEAST_STAGES);
        }

        public Piece(String name, int width, int height, double fraction, int stages) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.fraction = fraction;
            this.stages = stages;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Piece)) return false;
            Piece that = (Piece) o;
            return name.equals(that.name)
                    && width == that.width
                    && height == that.height
                    && Double.compare(fraction, that.fraction) == 0
                    && stages == that.stages;
        }

        @Override
        public int hashCode() {
            // fraction and stages are left out, which still keeps equal pieces hashing alike.
            return name.hashCode() * 31 + width * 7 + height;
        }

        @Override
        public String toString() {
            return name + " " + width + "x" + height + " at " + fraction;
        }
    }

    private final double min;
    private final double max;
    private final char kind;

    private double value;
    private SettingsGeometry.Rect bar;
    private boolean held;

    public Slider(double value, double min, double max, char kind) {
        this.min = min;
        this.max = max;
        this.kind = kind;
        // The starting value is placed by the same rule as set, so it rests where a later set of
        // the same number would.
        this.value = SliderRule.value(SliderRule.fraction(value, min, max), min, max, kind);
    }

    public void layout(SettingsGeometry.Rect bar) {
        this.bar = bar;
    }

    /** The rectangle this slider was last laid into. */
    public SettingsGeometry.Rect bar() {
        return bar;
    }

    /** The live value, already in the slider’s kind. */
    public double value() {
        return value;
    }

    /** The value as shown: an integer slider shows its rounded value, any other its number words. */
    public String text() {
        if (kind == 'I') return Long.toString(Math.round(value));
        return NumberWords.number(value);
    }

    /** Sets the value through the slider's rule for its bounds and kind. */
    public void set(double to) {
        value = SliderRule.value(SliderRule.fraction(to, min, max), min, max, kind);
    }

    public double fraction() {
        return SliderRule.fraction(value, min, max);
    }

    public boolean held() {
        return held;
    }

    /** Marks the handle as held (or let go): a held slider is drawn lit even with the cursor off the bar. */
    public void hold(boolean on) {
        held = on;
    }

    /** A grab: a click on the bar holds the handle and places the value under the cursor. */
    public boolean press(int x, int y) {
        // A click before layout, or one off the bar, is refused without taking hold.
        if (bar == null || !bar.contains(x, y)) return false;
        held = true;
        follow(x);
        return true;
    }

    /** A drag while held: the value follows the cursor.  Whether the value changed. */
    public boolean drag(int x, int y) {
        if (!held) return false;
        double before = value;
        follow(x);
        return before != value;
    }

    /** Drops the handle where it stands. */
    public void release() {
        held = false;
    }

    private void follow(int x) {
        int travel = bar.width() - HANDLE;
        // The cursor is measured against the handle's centre over the bar's width less the handle.
        // On a 100-wide bar, x0 + 4 maps to 0, and x0 + 50 gives 46 / 92 = 0.5. A bar no wider
        // than the handle maps everything to 0 rather than divide by zero.
        double placed = travel <= 0 ? 0.0 : (double) (x - (bar.x0 + HANDLE / 2)) / travel;
        value = SliderRule.value(placed, min, max, kind);
    }

    /**
     * A key: one kind-step along the value's own decimal grid, ten with shift, clamped to the bounds.  The step is added
     * in decimal, so repeated ticks do not gather float error.  Whether the value changed.
     */
    public boolean key(int direction, boolean shift) {
        double before = value;
        BigDecimal step = SliderRule.stepDecimal(kind, min, max);
        // Only the sign of direction counts, and zero steps up. Shift makes it ten steps.
        BigDecimal by = step.multiply(new BigDecimal((direction < 0 ? -1 : 1) * (shift ? 10 : 1)));
        // BigDecimal.valueOf reads the double's shortest decimal form, so 0.1 plus 0.1 stays 0.2.
        double to = BigDecimal.valueOf(value).add(by).doubleValue();
        if (to < min) to = min;
        else if (to > max) to = max;
        value = SliderRule.value(SliderRule.fraction(to, min, max), min, max, kind);
        return before != value;
    }

    /** Where the handle’s left edge rests, so a drawing seats it. */
    public int handleX() {
        // This uses the same travel as follow, so the handle is drawn where a drag would place it.
        // It needs layout to have been called.
        return bar.x0 + (int) Math.round(fraction() * (bar.width() - HANDLE));
    }

    /** Draws the bar and the handle; the frame lights when the slider is focused, hovered, or held. */
    public void draw(Canvas canvas, boolean focused, int mouseX, int mouseY) {
        // Before layout nothing is drawn.
        if (bar == null) return;
        canvas.picture(
                new Piece(Piece.BAR, bar.width(), bar.height(), fraction(), stagesFor(min, max, kind)), bar.x0, bar.y0);
        canvas.picture(new Piece(Piece.HANDLE, HANDLE, bar.height(), fraction()), handleX(), bar.y0);
        boolean lit = held || focused || bar.contains(mouseX, mouseY);
        Canvas.frame(canvas, bar.x0, bar.y0, bar.x1, bar.y1, lit ? 0xFFF0C460 : 0xFF000000);
    }
}
