// Stand-in for the game's LightLayer: only what this mod calls.
package net.minecraft.world.level;

/** The two kinds of light: from the sky, and from blocks. */
public enum LightLayer {
    SKY,
    BLOCK
}
