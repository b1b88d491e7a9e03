package com.pelnolor.client.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/*
 * resolves the icon shown beside a list entry naming a block or a mob; never
 * throws, an entry that cannot be resolved just gets no icon
 */
public final class ConfigIcons {

    /* resolved stacks per distinct entry, so the registries are consulted once
     * per entry rather than every frame */
    private static final Map<String, ItemStack> BLOCKS = new HashMap<>();
    private static final Map<String, ItemStack> MOBS = new HashMap<>();

    private ConfigIcons() { }

    /* an entry that will not resolve costs its row its icon, never the frame */
    public static ItemStack resolve(ConfigLayout.Icons kind, String raw) {
        // Null, blank and NONE entries return the empty stack and are never cached.
        if (raw == null || kind == null || kind == ConfigLayout.Icons.NONE) return ItemStack.EMPTY;
        String entry = raw.trim();
        if (entry.isEmpty()) return ItemStack.EMPTY;
        Map<String, ItemStack> cache = kind == ConfigLayout.Icons.MOB ? MOBS : BLOCKS;
        ItemStack known = cache.get(entry);
        // Failed entries are cached as EMPTY too, so a bad entry is not looked up again every
        // frame.
        if (known != null) return known;
        /* keeps the cache from growing without end */
        if (cache.size() > 256) cache.clear();
        ItemStack made;
        try {
            made = kind == ConfigLayout.Icons.MOB ? egg(entry) : block(entry);
        } catch (Throwable failure) {
            made = ItemStack.EMPTY;
        }
        cache.put(entry, made);
        return made;
    }

    private static ItemStack block(String entry) {
        String name = ConfigLayout.blockName(entry);
        Identifier at = name == null ? null : Identifier.tryParse(name);
        if (at == null) return ItemStack.EMPTY;
        Block block = BuiltInRegistries.BLOCK.getOptional(at).orElse(null);
        // Unknown blocks and air blocks get no icon.
        if (block == null || block.defaultBlockState().isAir()) return ItemStack.EMPTY;
        /* the block's own item; blocks without one get no icon */
        Item item = block.asItem();
        return item == null || item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /* the spawn egg of the first name that is a registered mob */
    private static ItemStack egg(String entry) {
        // The first registered mob decides the result. If it has no spawn egg, later names are not
        // tried.
        for (String name : ConfigLayout.mobNames(entry)) {
            Identifier at = Identifier.tryParse(name);
            if (at == null) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(at).orElse(null);
            if (type == null) continue;
            Optional<Holder<Item>> egg = SpawnEggItem.byId(type);
            return egg.isPresent() ? new ItemStack(egg.get()) : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }
}
