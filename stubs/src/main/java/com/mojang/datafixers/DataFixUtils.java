// Stand-in for DataFixerUpper's DataFixUtils: only what this mod calls.
package com.mojang.datafixers;

public final class DataFixUtils {
    private DataFixUtils() {}

    /** The schema key of a data version: the version with sub-version 0. */
    public static int makeKey(int version) {
        return version * 10;
    }
}
