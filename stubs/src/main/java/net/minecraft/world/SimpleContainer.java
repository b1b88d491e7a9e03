// Stand-in for the game's SimpleContainer: only what this mod calls.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/** A fixed number of slots, empty at first. */
public class SimpleContainer implements Container {
    private final ItemStack[] items;

    public SimpleContainer(int size) {
        items = new ItemStack[size];
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
    }

    /** Writes the stacks it holds, the empty slots left out. */
    public void storeAsItemList(net.minecraft.world.level.storage.ValueOutput.TypedOutputList<ItemStack> list) {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                list.add(stack);
            }
        }
    }

    /** Empties the slots, then fills them in turn from the stacks read back. */
    public void fromItemList(net.minecraft.world.level.storage.ValueInput.TypedInputList<ItemStack> list) {
        Arrays.fill(items, ItemStack.EMPTY);
        int slot = 0;
        for (ItemStack stack : list) {
            if (slot < items.length && !stack.isEmpty()) {
                items[slot++] = stack;
            }
        }
    }
}
