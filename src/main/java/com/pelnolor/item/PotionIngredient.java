/*
 * Builds a recipe ingredient from a potion item stack tagged with the given potion type, and the
 * NBT-matching parent compares stacks against that sample. Instances are made only through of.
 */
package com.pelnolor.item;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionType;
import net.minecraft.potion.PotionUtils;
import net.minecraftforge.common.crafting.IngredientNBT;

/**
 * Ingredient matching a potion item that carries the given potion type.
 */
public class PotionIngredient extends IngredientNBT {

    private PotionIngredient(ItemStack forMatching) {
        super(forMatching);
    }

    public static PotionIngredient of(PotionType type) {
        return new PotionIngredient(PotionUtils.func_185188_a(
                new ItemStack(Items.field_151068_bn), type));
    }
}
