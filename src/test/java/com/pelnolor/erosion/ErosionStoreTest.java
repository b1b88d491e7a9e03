/*
 * Tests ErosionStore across a chunk's life. A blob written by ChunkErosionData arrives with the
 * chunk's NBT through chunkDataLoaded and becomes readable with getEntry only after chunkLoaded.
 * chunkDataSaving then returns it unchanged, and after chunkUnloaded the entry and the blob are
 * both gone. The second case shows that a chunk whose entries are all removed saves no blob.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnolor.surface.SurfaceFamily;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErosionStoreTest {

    @Test
    void wearReadWithAChunkWaitsUntilItIsLiveAndSavesBackTheSame(@TempDir Path world) {
        ServerLevel level = new ServerLevel(new MinecraftServer(world), Level.OVERWORLD);
        Identifier dim = level.dimension().identifier();
        LevelChunk chunk = level.getChunk(5, -7);
        ChunkErosionData saved = new ChunkErosionData();
        ErosionEntry worn = new ErosionEntry(SurfaceFamily.GRASS, 4F, 0);
        worn.setAppearance(SurfaceFamily.DIRT, 2, 6F);
        // World x 81 and z -110 lie in chunk 5, -7, the chunk fetched above: 81 >> 4 is 5, and
        // -110 >> 4 rounds down to -7.
        saved.put(ErosionKey.packWorld(81, -61, -110), worn);
        byte[] blob = saved.write();
        CompoundTag tag = new CompoundTag();
        // The blob goes under the key the store reads, beside a LastUpdate time.
        tag.putByteArray("PelnoLorErosion", blob);
        tag.putLong("LastUpdate", 400L);
        ErosionStore store = ErosionStore.get();

        store.chunkDataLoaded(dim, 5, -7, tag, null);
        // Data that has only been handed in is held back, so getEntry finds nothing until the
        // chunk itself is loaded.
        assertNull(store.getEntry(level, 81, -61, -110));
        store.chunkLoaded(level, chunk);
        ErosionEntry live = store.getEntry(level, 81, -61, -110);
        assertNotNull(live);
        assertEquals(SurfaceFamily.DIRT, live.getFamily());
        assertEquals(2, live.getStage());
        // Nothing changed, so the blob saved equals the blob loaded.
        assertArrayEquals(blob, store.chunkDataSaving(dim, 5, -7));

        store.chunkUnloaded(level, 5, -7);
        // Once unloaded, the chunk has neither a live entry nor a blob to save.
        assertNull(store.getEntry(level, 81, -61, -110));
        assertNull(store.chunkDataSaving(dim, 5, -7));
    }

    @Test
    void aChunkWhoseWearIsGoneSavesNoBlob(@TempDir Path world) {
        ServerLevel level = new ServerLevel(new MinecraftServer(world), Level.OVERWORLD);
        Identifier dim = level.dimension().identifier();
        ErosionStore store = ErosionStore.get();
        // getOrCreateChunk makes the chunk's data directly, with no load step. 640 >> 4 is 40, so
        // the key below falls inside this chunk.
        ChunkErosionData data = store.getOrCreateChunk(store.indexOf(level), 40, 40);
        int key = ErosionKey.packWorld(640, 64, 640);
        data.put(key, new ErosionEntry(SurfaceFamily.SAND, 2F, 0));
        assertNotNull(store.chunkDataSaving(dim, 40, 40));

        data.remove(key);
        // With its one entry removed, the chunk saves null, not an empty blob.
        assertNull(store.chunkDataSaving(dim, 40, 40));
    }
}
