// Stand-in for the game's Enchantment: only what this mod calls (enchantments are data the game reads from packs).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
