package com.pelnolor.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.item.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The grade property item models read off a held stack. */
class TamperModelsTest {

    @Test
    void theGradePropertyReadsTheTampersGrade() {
        Map<Identifier, Item> items = new HashMap<>();
        ModItems.register(items::put);
        TamperModels.Grade grade = new TamperModels.Grade();

        assertEquals(0, grade.get(new ItemStack(ModItems.magicTamper()), null, null, 0));
        assertEquals(1, grade.get(new ItemStack(items.get(Identifier.fromNamespaceAndPath("pelnolor", "chunk_tamper"))),
                null, null, 0));
        assertEquals(-1, grade.get(ItemStack.EMPTY, null, null, 0), "not a tamper");
    }
}
