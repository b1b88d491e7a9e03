package com.pelnolor.surface;

import java.util.Arrays;
import java.util.List;

/**
 * A physical shape a data file can hang off a block.
 *
 * <p>Coordinates are sixteenths of a block. A box is six numbers: x0, y0, z0, x1, y1, z1.
 *
 * <p>Immutable.
 */
public final class DataShape {

    public static final int FULL = 0;
    public static final int SLAB = 1;
    public static final int STAIR = 2;
    public static final int BOXES = 3;

    /**
     * Names are indexed by kind, so their order must match FULL, SLAB, STAIR and BOXES.
     */
    private static final String[] NAMES = {"full", "slab", "stair", "boxes"};

    /** The most boxes a boxes shape may have. */
    public static final int MOST_BOXES = 8;

    /** Pixels across one block. */
    public static final int PIXELS = 16;

    /** No cap on sinking. */
    public static final int NO_CAP = -1;

    /** The deepest sink cap a shape may declare. */
    private static final int DEEPEST = PIXELS - 1;

    /** Which of the {@link #NAMES} this is. */
    public final int kind;

    /** Whether the surface sinks into the shape. */
    public final boolean sinks;

    /** The deepest the surface goes, in pixels, or {@link #NO_CAP}. */
    public final int maxSinkPixels;

    /**
     * Held as a private copy, and handed out only as copies, so a shape cannot change after it is
     * built.
     */
    private final int[][] boxes;

    /**
     * Kind must be 0 to 3, and the cap must be NO_CAP or 0 to 15. BOXES takes 1 to 8 boxes and the
     * other kinds take none. Each box is six numbers from 0 to 16, with the start below the end on
     * every axis.
     */
    public DataShape(final int kind, final boolean sinks, final int maxSinkPixels,
                     final int[][] boxes) {
        if (kind < FULL || kind > BOXES) {
            throw new IllegalArgumentException("no shape numbered " + kind);
        }
        if (maxSinkPixels != NO_CAP && (maxSinkPixels < 0 || maxSinkPixels > DEEPEST)) {
            throw new IllegalArgumentException("a sink cap of " + maxSinkPixels + " pixels");
        }
        // Null boxes count as none.
        final int count = boxes == null ? 0 : boxes.length;
        if (kind == BOXES ? (count < 1 || count > MOST_BOXES) : count != 0) {
            throw new IllegalArgumentException(NAMES[kind] + " with " + count + " boxes");
        }
        final int[][] copy = new int[count][];
        for (int i = 0; i < count; i++) {
            final int[] box = boxes[i];
            if (box == null || box.length != 6) {
                throw new IllegalArgumentException("a box is six numbers");
            }
            for (final int n : box) {
                if (n < 0 || n > PIXELS) {
                    throw new IllegalArgumentException("a box corner at " + n + " pixels");
                }
            }
            if (box[0] >= box[3] || box[1] >= box[4] || box[2] >= box[5]) {
                throw new IllegalArgumentException("a box with no room on an axis");
            }
            // Each box is copied so that later changes to the caller's arrays do not reach this
            // shape.
            copy[i] = box.clone();
        }
        this.kind = kind;
        this.sinks = sinks;
        this.maxSinkPixels = maxSinkPixels;
        this.boxes = copy;
    }

    /** The number for a name, or -1. */
    public static int kindOf(final String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public String name() {
        return NAMES[this.kind];
    }

    /**
     * The shape a data file asks for, or null when it asks for none or for one that is not
     * valid.
     *
     * <p>Each part arrives as the value it was read from: a string name, a list of six-number
     * arrays, a number, a boolean. A missing cap means none; a missing sink flag means true.
     */
    public static DataShape fromFacts(final Object name, final Object boxes,
                                      final Object maxSink, final Object sinks) {
        // Anything malformed gives null rather than throwing.
        if (!(name instanceof String)) {
            return null;
        }
        final int kind = kindOf((String) name);
        if (kind < 0) {
            return null;
        }
        int[][] stamped = null;
        if (kind == BOXES) {
            if (!(boxes instanceof List)) {
                return null;
            }
            final List<?> list = (List<?>) boxes;
            stamped = new int[list.size()][];
            for (int i = 0; i < stamped.length; i++) {
                final Object box = list.get(i);
                // Boxes must already be int arrays; a list of numbers is not accepted.
                if (!(box instanceof int[])) {
                    return null;
                }
                stamped[i] = (int[]) box;
            }
        }
        // A fractional cap is cut toward zero by intValue, so 3.7 becomes 3.
        final int cap = maxSink instanceof Number ? ((Number) maxSink).intValue() : DataShape.NO_CAP;
        // Only an explicit Boolean false turns sinking off. null or any other type means true.
        final boolean sink = !(sinks instanceof Boolean) || (Boolean) sinks;
        // Failing the constructor's rules makes the whole shape null.
        try {
            return new DataShape(kind, sink, cap, stamped);
        } catch (final IllegalArgumentException ex) {
            return null;
        }
    }

    public int boxCount() {
        return this.boxes.length;
    }

    /** A copy of one box. */
    public int[] box(final int i) {
        return this.boxes[i].clone();
    }

    /** The highest box top in pixels, or {@link #PIXELS} with no boxes. */
    public int walkedTop() {
        if (this.boxes.length == 0) {
            return PIXELS;
        }
        // Starting at 0 is enough because every box top is at least 1.
        int top = 0;
        for (final int[] box : this.boxes) {
            top = Math.max(top, box[4]);
        }
        return top;
    }

    /** Whether a box reaches the walked top. */
    public boolean walked(final int i) {
        // The top is worked out again on each call.
        return this.boxes[i][4] == walkedTop();
    }

    /** The least height of the boxes that reach the walked top, or {@link #PIXELS} with no boxes. */
    public int walkedHeight() {
        if (this.boxes.length == 0) {
            return PIXELS;
        }
        final int top = walkedTop();
        int height = PIXELS;
        for (final int[] box : this.boxes) {
            if (box[4] == top) {
                height = Math.min(height, box[4] - box[1]);
            }
        }
        return height;
    }

    /** The lowest box bottom in pixels, or 0 with no boxes. */
    public int floor() {
        if (this.boxes.length == 0) {
            return 0;
        }
        int floor = PIXELS;
        for (final int[] box : this.boxes) {
            floor = Math.min(floor, box[1]);
        }
        return floor;
    }

    /**
     * How far this shape sinks, in pixels, given the depth allowed and the shape's height in
     * pixels. A boxes shape measures its own walked height instead. At most the cap, and always
     * at least one pixel of height left.
     */
    public int sunk(final int allowed, final int heightPixels) {
        // For example, allowed 10, cap 6 and height 4 give min(10, 6) = 6, then min(6, 3) = 3. A
        // height of 0 or less sinks nothing, because of the final max.
        if (!this.sinks || allowed <= 0) {
            return 0;
        }
        int take = allowed;
        if (this.maxSinkPixels != NO_CAP) {
            take = Math.min(take, this.maxSinkPixels);
        }
        final int ownHeight = this.kind == BOXES ? walkedHeight() : heightPixels;
        take = Math.min(take, ownHeight - 1);
        return Math.max(take, 0);
    }

    /**
     * The boxes in block units after the surface sank by {@code taken} pixels. Only boxes that
     * reach the walked top lower their tops.
     */
    public double[][] boxesSunk(final int taken) {
        final double[][] out = new double[this.boxes.length][];
        final int top = walkedTop();
        for (int i = 0; i < this.boxes.length; i++) {
            final int[] box = this.boxes[i];
            final int floor = box[1];
            // A top box keeps at least one pixel above its own bottom; the others keep their top.
            final int y1 = box[4] == top ? Math.max(floor + 1, box[4] - Math.max(0, taken)) : box[4];
            // Pixels are divided by 16 to give block units.
            out[i] = new double[]{ box[0] / 16.0, floor / 16.0, box[2] / 16.0,
                                   box[3] / 16.0, y1 / 16.0, box[5] / 16.0 };
        }
        return out;
    }

    /**
     * The least box holding every box after the same sink, in block units; a whole block with
     * no boxes.
     */
    public double[] outline(final int taken) {
        final double[][] stacked = boxesSunk(taken);
        if (stacked.length == 0) {
            // With no boxes, this is the whole block whatever was taken.
            return new double[]{0, 0, 0, 1, 1, 1};
        }
        // Corners are grown from the first box: the low corner takes the minimum and the high
        // corner the maximum.
        final double[] lo = stacked[0].clone();
        for (final double[] box : stacked) {
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], box[i]);
                lo[i + 3] = Math.max(lo[i + 3], box[i + 3]);
            }
        }
        return lo;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof DataShape)) {
            return false;
        }
        final DataShape that = (DataShape) o;
        return this.kind == that.kind && this.sinks == that.sinks
            && this.maxSinkPixels == that.maxSinkPixels && java.util.Arrays.deepEquals(this.boxes, that.boxes);
    }

    @Override
    public int hashCode() {
        // deepHashCode matches the deepEquals in equals(), so equal shapes hash alike.
        return ((this.kind * 31 + (this.sinks ? 1 : 0)) * 31 + this.maxSinkPixels) * 31
            + java.util.Arrays.deepHashCode(this.boxes);
    }

    @Override
    public String toString() {
        // For example, "boxes [0, 0, 0, 16, 8, 16] sink<=4"; "flat" appears only when sinks is
        // false.
        final StringBuilder out = new StringBuilder(name());
        for (final int[] box : this.boxes) {
            out.append(' ').append(java.util.Arrays.toString(box));
        }
        if (!this.sinks) {
            out.append(" flat");
        }
        if (this.maxSinkPixels != NO_CAP) {
            out.append(" sink<=").append(this.maxSinkPixels);
        }
        return out.toString();
    }
}
