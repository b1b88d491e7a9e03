/*
 * Checks the ghost's tint handler: once HookTints has begun a position, a slot handed out for a
 * color gives that color back, slot 0 falls back to the tint registered for the covered block, and
 * a position with no cached origin gives -1.
 */
package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.client.model.HookTints;
import com.pelnolor.erosion.ErosionKey;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The ghost's tint: a plugin's colors on the hook slots, the covered block's own tint below them. */
class GhostTintTest {

    @Test
    void hookSlotsReadTheDrawsColorsAndLowerSlotsTheCoveredBlocksTint() {
        // A fixed grass tint gives slot 0 a known answer.
        Minecraft.getInstance().getBlockColors().register((state, level, pos, tint) -> 0x3F8F2F, Blocks.GRASS_BLOCK);
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        ClientErosionCache.get().chunkArrived(7, 7, false, new int[] {ErosionKey.pack(2, 64, 3)}, new short[] {9},
                new int[] {grass}, new byte[] {0});
        // Chunk (7, 7) with local (2, 3) at y 64 is world (114, 64, 115), where the cache holds
        // grass as the origin.
        BlockPos at = new BlockPos(7 * 16 + 2, 64, 7 * 16 + 3);
        BlockTintSource tint = GhostTint.handler();

        HookTints.begin(at.asLong());
        int slot = HookTints.slotFor(0xAA5500);
        assertEquals(0xAA5500, tint.color(null, null, at, slot));
        assertEquals(0x3F8F2F, tint.color(null, null, at, 0));
        assertEquals(-1, tint.color(null, null, at.above(), 0), "no covered block known there");
    }
}
