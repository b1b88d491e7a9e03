// Stand-in for the game's Items: the vanilla items this mod names, each block's item and each mob's spawn egg.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties()));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties()));

    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties()));
    // the chapter's rewards and the stand-ins it pays a missing tamper with
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item BONE_MEAL = register("bone_meal", new Item(new Item.Properties()));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item STONE_SHOVEL = register("stone_shovel", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_SHOVEL = register("iron_shovel", new Item(new Item.Properties().stacksTo(1)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));

    static {
        // Each block but air and the liquids has its item, of the same id.
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (!BuiltInRegistries.ITEM.containsKey(id) && !block.defaultBlockState().liquid()) {
                register(id.getPath(), new Item(new Item.Properties()));
            }
        }
        // Each mob's kind that a type makes has its spawn egg.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (type != EntityType.PLAYER) {
                register(BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath() + "_spawn_egg",
                        new SpawnEggItem(type, new Item.Properties()));
            }
        }
    }

    private Items() {}

    /** Loads the class, so every vanilla item is registered. */
    public static void bootstrap() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
}
