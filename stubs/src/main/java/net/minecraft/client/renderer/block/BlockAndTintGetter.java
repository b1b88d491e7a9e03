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
     * The light of a layer at a place, 0 to 15. The stand-in world has no light engine: it lies in full
     * daylight, with no block light.
     */
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY ? 15 : 0;
    }
}
