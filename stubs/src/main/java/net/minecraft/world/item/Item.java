// Stand-in for the game's Item: only what this mod calls.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {}

    /** One of this item. */
    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The settings an item is made with. */
    public static class Properties {
        /** The item's id; the game refuses an item made without one. */
        net.minecraft.resources.ResourceKey<Item> id;
        int maxStackSize = 64;

        public Properties setId(net.minecraft.resources.ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int most) {
            this.maxStackSize = most;
            return this;
        }
    }
}
