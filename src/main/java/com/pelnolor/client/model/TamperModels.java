package com.pelnolor.client.model;

import com.mojang.serialization.MapCodec;
import com.pelnolor.item.ModItems;
import com.pelnolor.item.TamperEvents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

/**
 * The tampers' item model property: their grade, which item models read under {@link #GRADE} to
 * pick the tamper's look.
 */
public final class TamperModels {

    /** The id item models name the grade property by. */
    public static final Identifier GRADE = Identifier.fromNamespaceAndPath("pelnolor", "grade");

    private TamperModels() {
    }

    /**
     * A tamper's grade: 0 for the magic tamper, which works a square at a time, 1 for the chunk
     * tamper, which works the chunks around; -1 for any other item.
     */
    public static final class Grade implements RangeSelectItemModelProperty {

        public static final MapCodec<Grade> MAP_CODEC = MapCodec.unit(new Grade());

        @Override
        public float get(ItemStack stack, ClientLevel level, ItemOwner owner, int seed) {
            if (!TamperEvents.holdsTamper(stack)) {
                return -1;
            }
            return stack.getItem() == ModItems.magicTamper() ? 0 : 1;
        }

        @Override
        public MapCodec<Grade> type() {
            return MAP_CODEC;
        }
    }
}
