package com.pelnolor.block;

import com.pelnolor.Client;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a ghost inherits from the block it covers: a question put to the ghost is put to that
 * block instead, as if it stood at the ghost's square.
 */
public final class GhostInherit {

    private GhostInherit() {
    }

    /**
     * The covered block's answer, asked with a view of the level in which it stands at
     * {@code pos}; null when the ghost's origin is unknown.
     */
    public static <T> T askCovered(BlockGhost ghost, BlockGetter level, BlockPos pos,
            BiFunction<BlockState, BlockGetter, T> ask) {
        if (ghost == null || level == null || pos == null) {
            return null;
        }
        BlockPos at = ghost.inWorld(level, pos);
        int origin = Client.ghostOriginAt(at.getX(), at.getY(), at.getZ());
        BlockState covered = origin < 0 ? null : Block.stateById(origin);
        // A ghost recorded as its own origin would only ask itself again.
        if (covered == null || covered.getBlock() instanceof BlockGhost) {
            return null;
        }
        return ask.apply(covered, new Covered(level, at, covered));
    }

    /** The level with the covered block at the ghost's square and everything else as it is. */
    private static final class Covered implements BlockGetter {
        private final BlockGetter level;
        private final BlockPos at;
        private final BlockState covered;

        Covered(BlockGetter level, BlockPos at, BlockState covered) {
            this.level = level;
            this.at = at;
            this.covered = covered;
        }

        @Override
        public BlockState getBlockState(BlockPos pos) {
            return at.equals(pos) ? covered : level.getBlockState(pos);
        }

        @Override
        public int getMinY() {
            return level.getMinY();
        }

        @Override
        public int getHeight() {
            return level.getHeight();
        }
    }
}
