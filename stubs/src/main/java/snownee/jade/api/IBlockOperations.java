// Stand-in for Jade's block operations: only what this mod calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/** How Jade treats particular blocks. */
public interface IBlockOperations {
    /** Jade picks this block where its look would pass through it, as through a block without an outline. */
    void pick(ResourceKey<Block> block);
}
