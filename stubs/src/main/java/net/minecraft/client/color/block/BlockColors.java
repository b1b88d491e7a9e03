// Stand-in for the game's BlockColors: only what this mod calls.
package net.minecraft.client.color.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The tint sources of the blocks that have one. */
public class BlockColors {
    private final Map<Block, BlockTintSource> sources = new ConcurrentHashMap<>();

    public void register(BlockTintSource source, Block... blocks) {
        for (Block block : blocks) {
            sources.put(block, source);
        }
    }

    /** The colour of a tint index of a block at a place; -1 when the block has no tint source. */
    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockTintSource source = sources.get(state.getBlock());
        return source == null ? -1 : source.color(state, level, pos, tintIndex);
    }
}
