// Stand-in for the game's Item: only what this mod calls.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {}

    /** The settings an item is made with. */
    public static class Properties {
    }
}
