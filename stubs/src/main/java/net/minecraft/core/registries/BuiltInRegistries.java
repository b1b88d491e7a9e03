// Stand-in for the game's BuiltInRegistries: only the registries this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>();
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();

    static {
        Blocks.bootstrap();
        EntityType.bootstrap();
    }

    private BuiltInRegistries() {}
}
