// Stand-in for the game's Fluids: the vanilla fluids, each with its bucket.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final Fluid WATER = register("water", new Fluid() {
        @Override
        public Item getBucket() {
            return Items.WATER_BUCKET;
        }
    });
    public static final Fluid LAVA = register("lava", new Fluid() {
        @Override
        public Item getBucket() {
            return Items.LAVA_BUCKET;
        }
    });

    private Fluids() {}

    private static Fluid register(String name, Fluid fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(name), fluid);
    }

    /** Loads the class, so every vanilla fluid is registered. */
    public static void bootstrap() {}
}
