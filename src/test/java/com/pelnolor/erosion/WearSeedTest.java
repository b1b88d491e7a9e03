/*
 * Checks WearSeed.read on a region file built by hand. The file has a table of 4-byte location
 * cells, each holding a sector offset shifted left 8 with a sector count. Each cell points to a
 * chunk stored as a length, a compression byte and NBT. A cell whose sector lies past the data is
 * skipped, and the rest yield Found entries carrying their cell index and LastUpdate time.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Wear read back out of a region file. */
class WearSeedTest {

    @Test
    void aChunkWhoseLocationLiesFarPastTheFileIsSkippedAndTheRestRead() throws Exception {
        ByteArrayOutputStream nbt = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(nbt);
        // Writes the NBT by hand: an unnamed compound (tag 10), a long LastUpdate (tag 4), a byte
        // array under the erosion key (tag 7), then the end tag 0.
        out.writeByte(10);
        out.writeUTF("");
        out.writeByte(4);
        out.writeUTF("LastUpdate");
        out.writeLong(7);
        out.writeByte(7);
        out.writeUTF("PelnoLorErosion");
        out.writeInt(3);
        out.write(new byte[] {1, 2, 3});
        out.writeByte(0);
        byte[] chunk = nbt.toByteArray();

        // Three 4096-byte sectors: the cells sit at the start, and the chunk goes in sector 2, at
        // byte 8192.
        ByteBuffer region = ByteBuffer.allocate(3 * 4096);
        // cell 0 names sector 524288, far past the file; cell 1 a sound chunk at sector 2, stored unpacked
        region.putInt(0, (524288 << 8) | 1);
        region.putInt(4, (2 << 8) | 1);
        // The length counts the compression byte as well as the NBT.
        region.putInt(8192, chunk.length + 1).put(8196, (byte) 3).put(8197, chunk);

        List<WearSeed.Found> found = WearSeed.read(region.array(), "PelnoLorErosion");
        assertEquals(1, found.size());
        // Only cell 1 is found, and its savedAt is the LastUpdate of 7.
        assertEquals(1, found.get(0).index);
        assertEquals(7L, found.get(0).savedAt);
    }
}
