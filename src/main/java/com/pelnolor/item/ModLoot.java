package com.pelnolor.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The loot the mod's finds may join.
 */
public final class ModLoot {

    private ModLoot() {
    }

    /** The chests a wayfarer's finds may lie in: the ids of the game's chest loot tables, in order. */
    public static Collection<String> categories() {
        List<String> out = new ArrayList<>();
        for (ResourceKey<LootTable> table : BuiltInLootTables.all()) {
            if (table.identifier().getPath().startsWith("chests/")) {
                out.add(table.identifier().toString());
            }
        }
        Collections.sort(out);
        return out;
    }
}
