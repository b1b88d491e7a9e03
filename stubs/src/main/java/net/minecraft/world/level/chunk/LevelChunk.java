// Stand-in for the game's LevelChunk: the block states of one 16x16 column.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final int[] states;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        this.states = new int[16 * 16 * level.getHeight()];
    }

    /** The live chunk of one read from its saved form: its block states, and whether it must save. */
    public LevelChunk(Level level, ProtoChunk proto) {
        this(level, proto.getPos());
        for (int i = 0; i < states.length; i++) {
            BlockPos p = new BlockPos(pos.getMinBlockX() + (i & 15), level.getMinY() + (i >> 8), pos.getMinBlockZ() + (i >> 4 & 15));
            states[i] = Block.getId(proto.getBlockState(p));
        }
        unsaved = proto.isUnsaved();
    }

    public ChunkPos getPos() {
        return pos;
    }

    private int index(BlockPos p) {
        return ((p.getY() - level.getMinY()) * 16 + (p.getZ() & 15)) * 16 + (p.getX() & 15);
    }

    public BlockState getBlockState(BlockPos p) {
        return Block.stateById(states[index(p)]);
    }

    /** Sets the state; answers the one before, or null when nothing changed. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int i = index(p);
        int id = Block.getId(state);
        if (states[i] == id) {
            return null;
        }
        BlockState was = Block.stateById(states[i]);
        states[i] = id;
        unsaved = true;
        return was;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public void tryMarkSaved() {
        unsaved = false;
    }
}
