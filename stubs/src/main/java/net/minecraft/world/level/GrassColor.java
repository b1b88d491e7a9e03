// Stand-in for the game's GrassColor: only what this mod calls.
package net.minecraft.world.level;

public final class GrassColor {
    private GrassColor() {
    }

    /** The grass tint where no biome colours it (a temperate green). */
    public static int getDefaultColor() {
        return 0x91BD59;
    }
}
