// Stand-in for the game's Container: only what this mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Slots of items. */
public interface Container {
    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);
}
