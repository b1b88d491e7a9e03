// Stand-in for the game's BlockTintSource: only what this mod calls.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The colour a block's tinted quads are multiplied by, per tint index of the quad. */
@FunctionalInterface
public interface BlockTintSource {
    /** The 0xRRGGBB colour of a tint index at a place; -1 for none. */
    int color(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex);

    /** The colour away from any world (an icon's). */
    default int color(BlockState state) {
        return color(state, null, null, 0);
    }

    /** The colour at a place in a world. */
    default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return color(state, level, pos, 0);
    }
}
