// Stand-in for the game's Mth: only what this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** The greatest whole number not above the value: -0.5 gives -1. */
    public static int floor(double value) {
        int whole = (int) value;
        return value < whole ? whole - 1 : whole;
    }
}
