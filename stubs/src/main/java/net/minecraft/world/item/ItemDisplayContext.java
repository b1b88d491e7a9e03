// Stand-in for the game's ItemDisplayContext: only what this mod calls.
package net.minecraft.world.item;

/** Where an item is shown. */
public enum ItemDisplayContext {
    NONE, GUI, GROUND, FIXED
}
