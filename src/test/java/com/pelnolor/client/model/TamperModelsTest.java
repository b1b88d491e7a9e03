package com.pelnolor.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.item.ModItems;


import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The grade property item models read off a held stack. */
class TamperModelsTest {

    @Test
    void theGradePropertyReadsTheTampersGrade() {
        // registered as the loaders do; the items are made once, whichever test comes first
        ModItems.register((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
        TamperModels.Grade grade = new TamperModels.Grade();

        assertEquals(0, grade.get(new ItemStack(ModItems.magicTamper()), null, null, 0));
        assertEquals(1, grade.get(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pelnolor", "chunk_tamper"))),
                null, null, 0));
        assertEquals(-1, grade.get(ItemStack.EMPTY, null, null, 0), "not a tamper");
    }
}
