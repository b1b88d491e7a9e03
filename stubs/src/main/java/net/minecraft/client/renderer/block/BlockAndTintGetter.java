// Stand-in for the game's BlockAndTintGetter: only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LightLayer;

/** What the client draws blocks from: a level's blocks, with their tints and light. */
public interface BlockAndTintGetter extends BlockGetter {
    /** NeoForge's: nothing but air, for a model asked without a place. */
    BlockAndTintGetter EMPTY = new BlockAndTintGetter() {
        @Override
        public net.minecraft.world.level.block.state.BlockState getBlockState(BlockPos pos) {
            return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        }

        @Override
        public int getMinY() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    };

    /**
     * The light of a layer at a place, 0 to 15. The stand-in has no light sources and lights the sky's way straight
     * down: full daylight at the top of the column, less by what each block above the place takes away.
     */
    default int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer != LightLayer.SKY) {
            return 0;
        }
        int light = 15;
        for (int y = getMaxY(); y > pos.getY() && light > 0; y--) {
            light -= getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getLightDampening();
        }
        return Math.max(0, light);
    }
}
