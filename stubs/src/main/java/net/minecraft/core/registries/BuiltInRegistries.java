// Stand-in for the game's BuiltInRegistries: only the registries this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class BuiltInRegistries {
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    /**
     * Unlike the game's, these four have no registry key, so getResourceKey always gives empty for
     * their values.
     */
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>();
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>();
    public static final MappedRegistry<MenuType<?>> MENU = new MappedRegistry<>();

    static {
        Blocks.bootstrap();
        EntityType.bootstrap();
        Fluids.bootstrap();
        Items.bootstrap();
    }

    private BuiltInRegistries() {}
}
