package com.pelnolor.client;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.block.BlockGhostStair;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.erosion.ErosionKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Paints the ghost overlay into the client's world where wear arrived: a ghost goes on each square
 * whose record shows, the block it stands for goes back where a record no longer shows, and the
 * sections holding them, and those beside them, whose faces and shading they change, are marked to
 * be built again.
 */
public final class OverlayPainter {
    private static final OverlayPainter INSTANCE = new OverlayPainter();

    /** The client's own change, drawn again (2), leaving the neighbours' shapes alone (16). */
    private static final int CLIENT_CHANGE = 2 | 16;

    /** Per chunk key, the squares this painter put a ghost on and the origin each covers. */
    private final Map<Long, Map<BlockPos, Integer>> ghosted = new ConcurrentHashMap<>();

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
        Map<BlockPos, Integer> had = ghosted.get(ClientErosionCache.chunkKey(chunkX, chunkZ));
        if (had != null) {
            for (BlockPos at : had.keySet()) {
                paint(level, at);
            }
        }
        ClientErosionCache.ChunkOverlay overlay = ClientErosionCache.get().overlay(chunkX, chunkZ);
        int x = chunkX << 4;
        int z = chunkZ << 4;
        for (int i = 0; overlay != null && i < overlay.size(); i++) {
            int key = overlay.keyAt(i);
            paint(level, new BlockPos(x + ErosionKey.localX(key), ErosionKey.y(key), z + ErosionKey.localZ(key)));
        }
        redraw(x - 1, level.getMinY(), z - 1, x + 16, level.getMaxY(), z + 16);
    }

    /** A block's wear has arrived. */
    public void blockArrived(int x, int y, int z) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            paint(level, new BlockPos(x, y, z));
        }
        redraw(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
    }

    /**
     * Puts the ghost on the square while its record shows and its origin is known; once it no
     * longer shows, puts back the origin where this painter's ghost still stands.
     */
    private void paint(ClientLevel level, BlockPos pos) {
        ClientErosionCache cache = ClientErosionCache.get();
        long chunk = ClientErosionCache.chunkKey(pos.getX() >> 4, pos.getZ() >> 4);
        int origin = cache.originAt(pos.getX(), pos.getY(), pos.getZ());
        Block ghost = origin < 0 ? null : ghostFor(origin);
        if (ghost != null && BlockGhost.shows(cache.stateAt(pos.getX(), pos.getY(), pos.getZ()))) {
            ghosted.computeIfAbsent(chunk, key -> new ConcurrentHashMap<>()).put(pos.immutable(), origin);
            level.setBlock(pos, ghost.defaultBlockState(), CLIENT_CHANGE);
            return;
        }
        Map<BlockPos, Integer> had = ghosted.get(chunk);
        Integer covered = had == null ? null : had.remove(pos);
        // A chunk sent again since holds the server's blocks, with no ghost to take away.
        if (covered != null && ModBlocks.isGhost(level.getBlockState(pos).getBlock())) {
            level.setBlock(pos, Block.stateById(covered), CLIENT_CHANGE);
        }
        if (had != null && had.isEmpty()) {
            ghosted.remove(chunk, had);
        }
    }

    /** The ghost of stairs where the origin is (or stands in for) a stair, else the plain ghost; null before registration. */
    private static Block ghostFor(int origin) {
        BlockGhost plain = (BlockGhost) ModBlocks.ghost();
        if (plain == null || plain.lightStair(origin) == null) {
            return plain;
        }
        for (Block each : ModBlocks.ghosts()) {
            if (each instanceof BlockGhostStair) {
                return each;
            }
        }
        return plain;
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
