// Stand-in for the game's ItemTags (with NeoForge's create): only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    private ItemTags() {}

    public static TagKey<Item> create(Identifier id) {
        return TagKey.create(Registries.ITEM, id);
    }
}
