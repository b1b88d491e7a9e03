// Stand-in for the game's ChunkAccess: a chunk, being made or live, that holds block states and knows whether it must save.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    public abstract ChunkPos getPos();

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean isUnsaved();

    public abstract void markUnsaved();
}
