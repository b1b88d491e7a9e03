// Stand-in for the game's BuiltInLootTables: only what this mod calls, and only some of the game's tables.
package net.minecraft.world.level.storage.loot;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class BuiltInLootTables {
    private static final Set<ResourceKey<LootTable>> LOCATIONS = new LinkedHashSet<>();

    static {
        // Only these twelve tables exist here, so all() returns a small part of the set the game's
        // BuiltInLootTables gives.
        for (String name : new String[] {"chests/simple_dungeon", "chests/abandoned_mineshaft", "chests/desert_pyramid",
                "chests/jungle_temple", "chests/stronghold_corridor", "chests/stronghold_library",
                "chests/village/village_weaponsmith", "chests/village/village_plains_house", "chests/shipwreck_map",
                "chests/ruined_portal", "entities/zombie", "gameplay/fishing"}) {
            LOCATIONS.add(ResourceKey.create(Registries.LOOT_TABLE, Identifier.withDefaultNamespace(name)));
        }
    }

    private BuiltInLootTables() {}

    /** Every table the game ships. */
    public static Set<ResourceKey<LootTable>> all() {
        return Collections.unmodifiableSet(LOCATIONS);
    }
}
