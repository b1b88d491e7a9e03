package com.pelnolor.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The tamper's enchantments, each the unlock one lesson of the quest book teaches. The quest book
 * names them by lesson; the game knows them by their keys.
 */
public enum TamperEnchantment {
    /** Lesson 1: patching worn ground, so it holds as it is. */
    PATCHING(1, "patching"),
    /** Lesson 2: the chunk tamper's far reach. */
    FAR_REACH(2, "far_reach");

    /** The enchantment's key, {@code pelnolor:<name>}. */
    public final ResourceKey<Enchantment> key;
    private final int lesson;

    TamperEnchantment(int lesson, String name) {
        this.lesson = lesson;
        this.key = ResourceKey.create(Registries.ENCHANTMENT, Identifier.fromNamespaceAndPath("pelnolor", name));
    }

    /** The enchantment a lesson unlocks; null for a lesson that unlocks none. */
    public static TamperEnchantment byLesson(int lesson) {
        for (TamperEnchantment each : values()) {
            if (each.lesson == lesson) {
                return each;
            }
        }
        return null;
    }
}
