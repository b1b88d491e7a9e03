// Stand-in for Jade's BlockAccessor: only what this mod calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/** The looked-at block. */
public interface BlockAccessor {
    BlockPos getPosition();

    Block getBlock();
}
