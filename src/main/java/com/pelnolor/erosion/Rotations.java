package com.pelnolor.erosion;

/**
 * A per-place rotation derived from the coordinates alone: a checkerboard bit
 * and a hashed coin, so every caller gets the same answer for the same place
 * without stored state.
 */
public final class Rotations {

    private Rotations() {
    }

    /** The rotation for a place at depth zero. */
    public static int forPosition(int x, int z) {
        return forPosition(x, z, 0);
    }

    /**
     * The rotation for a place at a given depth: the checkerboard bit above
     * the coin bit.
     *
     * @param depth the depth, negative values counting as zero
     */
    public static int forPosition(int x, int z, int depth) {
        // The result lies in 0 to 3; x = 1, z = 0 gives square bit 1, so 2 or 3.
        return square(x, z) << 1 | coin(x, z, Math.max(0, depth));
    }

    /** The checkerboard bit: the low bit of the coordinate sum, so neighbours differ. */
    static int square(int x, int z) {
        // The low bit works for negative sums too: (-1) & 1 is 1.
        return (x + z) & 1;
    }

    /** A per-depth coin: an integer hash finalizer over the coordinates and the depth. */
    static int coin(int x, int z, int depth) {
        // The int products wrap on overflow, which the mixing relies on.
        int h = x * -1640531535 + z * -2048144777 + depth * -1028477379;
        h ^= h >>> 16;
        h *= 0x7FEB352D;
        h ^= h >>> 15;
        h *= 0x846CA68B;
        h ^= h >>> 16;
        // Only the top bit is kept, so the coin is 0 or 1.
        return h >>> 31;
    }
}
