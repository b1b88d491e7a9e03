// Stand-in for the game's ItemStack: only what this mod calls.
package net.minecraft.world.item;

/** Some of one item. */
public final class ItemStack {
}
