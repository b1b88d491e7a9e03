package com.pelnolor.client;

import net.minecraft.core.BlockPos;

/**
 * Tells the overlay painter about chunks and blocks that have arrived, so it
 * can repaint them.
 */
public final class OverlayArrivals {
    private OverlayArrivals() {
    }

    /** A chunk has arrived. */
    public static void chunk(int chunkX, int chunkZ) {
        OverlayPainter.get().chunkArrived(chunkX, chunkZ);
    }

    /** A batch of blocks has arrived; the chunk of its first block is repainted. */
    public static void batch(BlockPos first) {
        // A null block repaints nothing.
        if (first == null) {
            return;
        }
        // A shift by 4 is a floor division by 16, so block x -1 falls in chunk -1 and x 31 in
        // chunk 1.
        chunk(first.getX() >> 4, first.getZ() >> 4);
    }

    /** A single block has arrived. */
    public static void block(BlockPos at) {
        if (at == null) {
            return;
        }
        OverlayPainter.get().blockArrived(at.getX(), at.getY(), at.getZ());
    }
}
