// Stand-in for the game's Blocks: the vanilla blocks the stand-in world is made of.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block DIRT = register("dirt");
    public static final Block BEDROCK = register("bedrock");
    public static final Block SAND = register("sand");
    public static final Block GRAVEL = register("gravel");

    private Blocks() {}

    private static Block register(String name) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), new Block());
    }

    /** Loads the class, so every vanilla block is registered. */
    public static void bootstrap() {}
}
