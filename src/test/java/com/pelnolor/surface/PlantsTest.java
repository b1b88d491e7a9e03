package com.pelnolor.surface;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlantsTest {

    @AfterEach
    void unwire() {
        Plants.use(null);
    }

    @Test
    void theLoadersCheckDecidesAndTheDefaultSaysNo() {
        BlockState flower = new VegetationBlock().defaultBlockState();
        BlockState cactus = new CactusBlock().defaultBlockState();
        BlockState stone = new Block().defaultBlockState();
        assertFalse(Plants.is(flower), "unwired, nothing is a plant");

        Plants.use(state -> state.getBlock() instanceof VegetationBlock || state.getBlock() instanceof CactusBlock);
        assertTrue(Plants.is(flower));
        assertTrue(Plants.is(cactus));
        assertFalse(Plants.is(stone));
        assertFalse(Plants.is(null));

        Plants.use(state -> { throw new IllegalStateException("awkward"); });
        assertFalse(Plants.is(flower), "a check that throws counts as no");
    }
}
