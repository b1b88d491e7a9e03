package com.pelnolor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Has the ghost overlay drawn again where wear arrived: the sections holding it, and those beside
 * it, whose faces and shading it changes, are marked to be built again.
 */
public final class OverlayPainter {
    private static final OverlayPainter INSTANCE = new OverlayPainter();

    private OverlayPainter() {
    }

    /** The shared instance. */
    public static OverlayPainter get() {
        return INSTANCE;
    }

    /** A chunk's wear has arrived: its whole column is drawn again. */
    public void chunkArrived(int chunkX, int chunkZ) {
        ClientLevel level = Minecraft.getInstance().level;
        // Out of a world there is nothing drawn to repaint.
        if (level == null) {
            return;
        }
        int x = chunkX << 4;
        int z = chunkZ << 4;
        redraw(x - 1, level.getMinY(), z - 1, x + 16, level.getMaxY(), z + 16);
    }

    /** A block's wear has arrived. */
    public void blockArrived(int x, int y, int z) {
        redraw(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
    }

    /**
     * Marks every section the block range touches, both ends included, and tells Sodium's keeper
     * of unbuilt sections about the range.
     */
    private static void redraw(int x0, int y0, int z0, int x1, int y1, int z1) {
        Minecraft client = Minecraft.getInstance();
        if (client.levelExtractor != null) {
            // A shift by 4 floors to the section, so block -1 lies in section -1.
            for (int x = x0 >> 4; x <= x1 >> 4; x++) {
                for (int y = y0 >> 4; y <= y1 >> 4; y++) {
                    for (int z = z0 >> 4; z <= z1 >> 4; z++) {
                        client.levelExtractor.setSectionDirty(x, y, z);
                    }
                }
            }
        }
        UnbuiltSections.noteRedraw(x0, y0, z0, x1, y1, z1);
    }
}
