/*
 * Checks SunkLighting.lightPermeable against a stub level of air that is dark below y 0 and fully
 * lit at and above it. The method takes an earlier answer, a block state, the level and a
 * position. A ghost at a dark spot turns a true answer to false, while a lit ghost and dark stone
 * keep true, and a false answer is never opened. ModBlocks must be registered before the ghost
 * block is fetched.
 */
package com.pelnolor.client.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.block.ModBlocks;

import java.util.HashMap;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Whether smooth lighting sees through a ghost: not where no light reaches it. */
class SunkLightingTest {

    /** A world of air, dark below y 0 and lit at and above. */
    private static final BlockAndTintGetter LEVEL = new BlockAndTintGetter() {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            return Blocks.AIR.defaultBlockState();
        }

        @Override
        public int getMinY() {
            // With a height of 384 from -64 the world spans y -64 to 319, so both test positions
            // lie inside it.
            return -64;
        }

        @Override
        public int getHeight() {
            return 384;
        }

        @Override
        public int getBrightness(LightLayer layer, BlockPos pos) {
            // Every light layer follows the same rule here, so y -5 reads 0 and y 5 reads 15.
            return pos.getY() < 0 ? 0 : 15;
        }
    };

    @Test
    void aDarkGhostIsClosedToLightAndEverythingElseKeepsItsAnswer() {
        // The registrar ignores every pair it is handed; the call is there so that
        // ModBlocks.ghost() has a block to return.
        ModBlocks.register((id, block) -> { });
        BlockState ghost = ModBlocks.ghost().defaultBlockState();
        BlockPos dark = new BlockPos(0, -5, 0);
        BlockPos lit = new BlockPos(0, 5, 0);

        assertFalse(SunkLighting.lightPermeable(true, ghost, LEVEL, dark));
        assertTrue(SunkLighting.lightPermeable(true, ghost, LEVEL, lit));
        // Stone at the same dark spot stays true, so darkness alone does not close a block that is
        // not a ghost.
        assertTrue(SunkLighting.lightPermeable(true, Blocks.STONE.defaultBlockState(), LEVEL, dark));
        assertFalse(SunkLighting.lightPermeable(false, ghost, LEVEL, lit), "a closed answer stays closed");
    }
}
