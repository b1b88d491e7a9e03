// Stand-in for the game's Items: the vanilla items this mod names (each block's item and each mob's egg come with them).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties()));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties()));

    public static final Item ENCHANTED_BOOK = register("enchanted_book", new Item(new Item.Properties()));

    static {
        // the quest chapter's rewards, and the stand-ins it pays a missing tamper with
        for (String name : new String[] {"bread", "bone_meal", "experience_bottle", "stick", "stone_shovel", "iron_shovel",
                "iron_ingot"}) {
            register(name, new Item(new Item.Properties()));
        }
    }

    private Items() {}

    /** Loads the class, so every vanilla item is registered. */
    public static void bootstrap() {}

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }
}
