// Stand-in for the game's SharedConstants: only what this mod calls.
package net.minecraft;

public final class SharedConstants {
    /** The data version the stand-in game writes into what it saves. */
    public static final int DATA_VERSION = 4700;

    private static final WorldVersion CURRENT = () -> "26.3";

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
