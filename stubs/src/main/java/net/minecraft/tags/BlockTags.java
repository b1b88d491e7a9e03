// Stand-in for the game's BlockTags: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("leaves"));

    public static final TagKey<Block> SNOW = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace("snow"));

    private BlockTags() {}
}
