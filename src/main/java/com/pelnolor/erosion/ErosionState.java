package com.pelnolor.erosion;

import com.pelnolor.surface.SurfaceFamily;

/**
 * The packed state of a record: what a worn square shows, in one {@code short}.
 *
 * <p>The bits, low to high:
 * <pre>
 *   0-3    the family shown, by ordinal
 *   4-7    the stage plus one; 0 is "no stage", which reads back as -1
 *   8-11   the sink, in pixels, 0 to 15
 *   12     frozen
 *   13-15  the reinforcement level, 0 to 7 (higher levels are held at 7)
 * </pre>
 * A record at a stage has its stage bits set, so it never packs to 0, and 0 stays free to mean
 * "no visible wear".
 */
public final class ErosionState {

    /** The highest stage the bits hold. */
    static final int MOST_LAYER = 14;
    /** The deepest sink the bits hold. */
    static final int MOST_SINK = 15;
    /** The highest reinforcement level the bits hold. */
    static final int MOST_REINFORCE = 7;

    private static final int FROZEN = 1 << 12;

    private ErosionState() {
    }

    /**
     * The state showing a family at a stage and sink, neither frozen nor reinforced. A stage
     * below 0 packs as "no stage"; stages and sinks past what the bits hold are held at the most.
     */
    public static short pack(SurfaceFamily family, int layer, int sink) {
        if (family == null) {
            throw new IllegalArgumentException("a state shows a family");
        }
        int stage = Math.max(-1, Math.min(MOST_LAYER, layer)) + 1;
        int sunk = Math.max(0, Math.min(MOST_SINK, sink));
        // GRASS at stage 0 with no sink packs to 0x10, never to 0.
        return (short) (family.ordinal() | stage << 4 | sunk << 8);
    }

    /** The state with its frozen bit and reinforcement level set as given. */
    static short withFlags(short state, boolean frozen, int reinforce) {
        int level = Math.max(0, Math.min(MOST_REINFORCE, reinforce));
        int bare = state & 0x0FFF;
        return (short) (bare | (frozen ? FROZEN : 0) | level << 13);
    }

    /** The family the state shows. */
    public static SurfaceFamily familyOf(short state) {
        return SurfaceFamily.values()[state & 0xF];
    }

    /** The stage the state shows; -1 when it matches no stage. */
    public static int layerOf(short state) {
        return ((state >> 4) & 0xF) - 1;
    }

    /** The sink, in pixels. */
    public static int sinkOf(short state) {
        return (state >> 8) & 0xF;
    }

    public static boolean frozenOf(short state) {
        return (state & FROZEN) != 0;
    }

    /** The reinforcement level, 0 to 7. */
    public static int reinforceOf(short state) {
        // The mask drops the sign that a level of 4 or more gives the short.
        return (state >> 13) & 0x7;
    }
}
