// Stand-in for the game's Enchantment: only what this mod calls (enchantments are data the game reads from packs).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private final net.minecraft.network.chat.Component description;

    public Enchantment(net.minecraft.network.chat.Component description) {
        this.description = description;
    }

    /** The enchantment's name as a tooltip shows it. */
    public net.minecraft.network.chat.Component description() {
        return description;
    }
}
