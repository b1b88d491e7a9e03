// Stand-in for the game's ProtoChunk: a chunk read from its saved form, before it goes live.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class ProtoChunk extends ChunkAccess {
    private final ChunkPos pos;
    private final LevelHeightAccessor height;
    private final int[] states;
    private boolean unsaved;

    public ProtoChunk(ChunkPos pos, LevelHeightAccessor height) {
        this.pos = pos;
        this.height = height;
        this.states = new int[16 * 16 * height.getHeight()];
    }

    @Override
    public ChunkPos getPos() {
        return pos;
    }

    private int index(BlockPos p) {
        return ((p.getY() - height.getMinY()) * 16 + (p.getZ() & 15)) * 16 + (p.getX() & 15);
    }

    @Override
    public BlockState getBlockState(BlockPos p) {
        // Outside the level's height this index throws, where the game's ProtoChunk answers void
        // air.
        return Block.stateById(states[index(p)]);
    }

    public void setBlockState(BlockPos p, BlockState state) {
        states[index(p)] = Block.getId(state);
    }

    @Override
    public boolean isUnsaved() {
        return unsaved;
    }

    @Override
    public void markUnsaved() {
        unsaved = true;
    }
}
