/*
 * Checks the byte layout that ChunkErosionData writes for a chunk's erosion entries and that
 * reading it back restores them. A blob is one format byte followed by a fixed-size record per
 * key. A missing, empty or wrongly versioned blob reads as no records, and WearLoss.damaged
 * compares a blob with the count of records read from it.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.surface.SurfaceFamily;

import org.junit.jupiter.api.Test;

class ChunkErosionDataTest {

    /**
     * Builds a grass-based entry with fixed wear figures, then shows it as the given family and
     * stage with the given sink, so the records differ only in appearance and sink.
     */
    private static ErosionEntry worn(SurfaceFamily shown, int stage, int sink) {
        ErosionEntry entry = new ErosionEntry(SurfaceFamily.GRASS, 4F, 100);
        entry.setAppearance(shown, stage, 6F);
        entry.setSink(sink);
        return entry;
    }

    @Test
    void aBlobIsTheFormatByteThenARecordPerKeyAndReadsBackWhole() {
        ChunkErosionData data = new ChunkErosionData();
        data.put(ErosionKey.pack(0, -64, 0), worn(SurfaceFamily.DIRT, 1, 0));
        // Keys at opposite corners of the chunk, from y -64 up to y 300, exercise the ends of the
        // packed key.
        data.put(ErosionKey.pack(15, 300, 15), worn(SurfaceFamily.GRASS, 3, 2));

        byte[] blob = data.write();
        assertEquals(ChunkErosionData.currentFormat(), blob[0]);
        // Two keys give two records, so the length is 1 + 2 × RECORD_BYTES.
        assertEquals(1 + 2 * WearLoss.RECORD_BYTES, blob.length);

        ChunkErosionData back = ChunkErosionData.read(blob);
        assertArrayEquals(data.keys(), back.keys());
        assertEquals(SurfaceFamily.GRASS, back.get(ErosionKey.pack(15, 300, 15)).getFamily());
        assertFalse(WearLoss.damaged(blob, back.size()));
        // Every persisted field of every record comes back as it went.
        assertArrayEquals(blob, back.write());
    }

    @Test
    void noBlobAnEmptyOneAndAForeignOneHoldNoRecords() {
        assertTrue(ChunkErosionData.read(null).isEmpty());

        byte[] empty = new ChunkErosionData().write();
        assertArrayEquals(new byte[] {(byte) ChunkErosionData.currentFormat()}, empty);
        assertTrue(ChunkErosionData.read(empty).isEmpty());

        ChunkErosionData one = new ChunkErosionData();
        one.put(ErosionKey.pack(1, 70, 1), worn(SurfaceFamily.DIRT, 0, 0));
        byte[] foreign = one.write();
        // Bumping the format byte makes the blob foreign, so read returns no records and damaged
        // reports the loss.
        foreign[0]++;
        assertTrue(ChunkErosionData.read(foreign).isEmpty());
        assertTrue(WearLoss.damaged(foreign, 0));
    }
}
