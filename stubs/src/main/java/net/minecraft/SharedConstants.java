// Stand-in for the game's SharedConstants: only what this mod calls.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = () -> "26.3";

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
