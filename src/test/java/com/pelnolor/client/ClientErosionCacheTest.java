/*
 * Drives the client's erosion cache singleton through a chunk overlay, a batch of square updates,
 * a light update and a world replacement, reading back each square's state, origin and light. Keys
 * from ErosionKey.pack hold chunk-local x and z with world y, so chunk (-2, 1) turns local (3, 64,
 * 5) into world (-29, 64, 21).
 */
package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.erosion.ErosionKey;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class ClientErosionCacheTest {

    @Test
    void takesAnOverlayADeltaAndAClear() {
        ClientErosionCache cache = ClientErosionCache.get();
        int lit = ErosionKey.pack(3, 64, 5);
        int worn = ErosionKey.pack(0, -10, 0);
        int bare = ErosionKey.pack(1, 1, 1);
        int x = -2 * 16 + 3;
        int z = 16 + 5;

        // A square that shows nothing and gives no light is not kept.
        cache.chunkArrived(-2, 1, false, new int[] {lit, worn, bare}, new short[] {9, 7, 0},
                new int[] {12, 11, 13}, new byte[] {4, 0, 0});
        // The bare key has state 0 and light 0, so it is dropped and its origin reads -1.
        assertEquals(9, cache.stateAt(x, 64, z));
        assertEquals(12, cache.originAt(x, 64, z));
        assertEquals(4, cache.lightAt(x, 64, z));
        assertEquals(7, cache.stateAt(-32, -10, 16));
        assertEquals(-1, cache.originAt(-31, 1, 17));
        // Only the lit and worn squares stay in the overlay, sorted by key.
        ClientErosionCache.ChunkOverlay overlay = cache.overlay(-2, 1);
        assertEquals(2, overlay.size());
        assertTrue(overlay.keyAt(0) < overlay.keyAt(1), "kept in key order");

        // Cleared squares go, unless they still give light.
        cache.squaresArrived(-2, 1, new int[] {lit, worn}, new short[] {0, 0}, new int[] {12, 11});
        // The lit square's state clears to 0 but its light 4 keeps it; zeroing that light leaves
        // the chunk empty and its overlay null.
        assertEquals(0, cache.stateAt(x, 64, z));
        assertEquals(4, cache.lightAt(x, 64, z));
        assertEquals(1, cache.overlay(-2, 1).size());
        cache.lightArrived(x, 64, z, 0);
        assertNull(cache.overlay(-2, 1));

        // A clear comes after what arrived before it.
        cache.chunkArrived(0, 0, false, new int[] {worn}, new short[] {5}, new int[] {1}, new byte[] {0});
        // The replacement's clear runs as a queued client task, so the overlay stays until
        // runAllTasks.
        cache.worldReplaced();
        assertNotNull(cache.overlay(0, 0));
        Minecraft.getInstance().runAllTasks();
        assertNull(cache.overlay(0, 0));
    }
}
