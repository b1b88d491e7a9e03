// Stand-in for the game's SectionPos: only what this mod calls.
package net.minecraft.core;

/** A 16-block cube of the world, packed in a long: x in 22 bits, z in 22, y in 20, each signed. */
public final class SectionPos {
    /** The side of a section, in blocks. */
    public static final int SECTION_SIZE = 16;

    private SectionPos() {}

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | ((long) y & 0xFFFFFL);
    }

    public static int x(long packed) {
        return (int) (packed >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }
}
