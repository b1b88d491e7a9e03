/*
 * Checks that ErosionKey.pack folds a chunk-local x and z with a height into one int, and that
 * packWorld keys a world position by its place inside its chunk.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ErosionKeyTest {

    @Test
    void keysRoundTripAndStayDistinctBelowZero() {
        Set<Integer> seen = new HashSet<>();
        // The heights are -70, -13, 44 and so on up to 329: eight in all, some below zero, each
        // paired with all 256 local columns.
        for (int y = -70; y <= 330; y += 57) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int key = ErosionKey.pack(x, y, z);
                    assertEquals(y, ErosionKey.y(key));
                    assertEquals(x, ErosionKey.localX(key));
                    assertEquals(z, ErosionKey.localZ(key));
                    seen.add(key);
                }
            }
        }
        // 8 × 256 distinct keys show that no two positions share a key, negative heights included.
        assertEquals(8 * 256, seen.size());
    }

    @Test
    void worldPositionsKeyByTheirPlaceInTheChunk() {
        // World x -1 lands at local 15 and z 17 at local 1; -32 and 48 are multiples of 16, so
        // both land at 0.
        assertEquals(ErosionKey.pack(15, -1, 1), ErosionKey.packWorld(-1, -1, 17));
        assertEquals(ErosionKey.pack(0, 64, 0), ErosionKey.packWorld(-32, 64, 48));
    }
}
