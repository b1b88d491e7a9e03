package com.pelnolor.erosion;

/**
 * The key of a square within its chunk, in one {@code int}: the height above the local z and x.
 *
 * <p>The bits, low to high: x within the chunk (4), z within the chunk (4), then the height,
 * signed, so squares below 0 keep their own keys and the height reads back whole.
 */
public final class ErosionKey {

    private ErosionKey() {
    }

    /**
     * The key of a square from its place within the chunk.
     *
     * @param localX 0 to 15
     * @param y the height in the world, negative or not
     * @param localZ 0 to 15
     */
    public static int pack(int localX, int y, int localZ) {
        // For example, x 3, y -5, z 12 gives 0xFFFFFBC3.
        return y << 8 | (localZ & 15) << 4 | (localX & 15);
    }

    /** The key of a square from its world position. */
    public static int packWorld(int x, int y, int z) {
        // Masking gives the local place for negative positions too: x = -1 is local 15.
        return pack(x & 15, y, z & 15);
    }

    /** The height in the world. */
    public static int y(int key) {
        // The arithmetic shift keeps the sign, so a negative height reads back as it was.
        return key >> 8;
    }

    public static int localX(int key) {
        return key & 15;
    }

    public static int localZ(int key) {
        return (key >> 4) & 15;
    }
}
