package com.pelnolor.erosion;

import com.pelnolor.apiload.ApiHooks;
import com.pelnolor.config.FaithfulProfile;
import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.original.OriginalChunk;
import com.pelnolor.original.OriginalWorld;
import com.pelnolor.server.WearBackups;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.util.Worlds;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * The server's wear, per level and chunk, and its way in and out of the saved chunks.
 *
 * <p>A chunk's key holds its level's index in the top 16 bits and the chunk's x and z in 24 bits
 * each. Wear read with a chunk waits until the chunk goes live; the live chunks' wear is kept and
 * used on the server thread.
 */
public final class ErosionStore {

    /** The key of the wear blob in a chunk's tag. */
    static final String TAG = "PelnoLorErosion";

    private static final ErosionStore INSTANCE = new ErosionStore();

    /** The level names, by index; an index once given keeps its name. */
    private final List<Identifier> levels = new ArrayList<>();
    /** The wear of live chunks. */
    private final Long2ObjectOpenHashMap<ChunkErosionData> live = new Long2ObjectOpenHashMap<>();
    /** Wear read on the chunk workers, held until its chunk goes live. */
    private final Map<Long, ChunkErosionData> arriving = new ConcurrentHashMap<>();

    private ErosionStore() {
    }

    public static ErosionStore get() {
        return INSTANCE;
    }

    /** The level index a chunk key holds. */
    public static int levelIndexOf(long chunkKey) {
        return (int) (chunkKey >>> 48);
    }

    private static long chunkKey(int levelIndex, int cx, int cz) {
        return (long) levelIndex << 48 | (cx & 0xFFFFFFL) << 24 | (cz & 0xFFFFFFL);
    }

    /** The chunk's wear changed: the chunk must save. A chunk not loaded has nothing to mark. */
    public static void markModified(Level level, int cx, int cz) {
        if (level != null && Worlds.chunkLoaded(level, cx, cz)) {
            level.getChunk(cx, cz).markUnsaved();
        }
    }

    /** The record of a square, or null; never makes one. */
    public ErosionEntry getEntry(Level level, int x, int y, int z) {
        ChunkErosionData data = getChunk(indexOf(level), x >> 4, z >> 4);
        return data == null ? null : data.get(ErosionKey.packWorld(x, y, z));
    }

    public int indexOf(Level level) {
        return indexOf(level.dimension().identifier());
    }

    private synchronized int indexOf(Identifier name) {
        int index = levels.indexOf(name);
        if (index < 0) {
            levels.add(name);
            index = levels.size() - 1;
        }
        return index;
    }

    /** The level name of an index, or null when no level has it. */
    public synchronized Identifier levelNameOf(int index) {
        return index >= 0 && index < levels.size() ? levels.get(index) : null;
    }

    /** A live chunk's wear, or null when it has none. */
    public ChunkErosionData getChunk(int levelIndex, int cx, int cz) {
        return live.get(chunkKey(levelIndex, cx, cz));
    }

    public ChunkErosionData getOrCreateChunk(int levelIndex, int cx, int cz) {
        return live.computeIfAbsent(chunkKey(levelIndex, cx, cz), key -> new ChunkErosionData());
    }

    /**
     * A chunk's tag has been read, on a chunk worker: its wear is decoded, checked against the
     * backups, given the squares converted from the original mod, and held until the chunk goes
     * live.
     *
     * @param tag the chunk's wear blob, when it has one, and its LastUpdate
     * @param converted the squares converted in the chunk, null when nothing was
     */
    public void chunkDataLoaded(Identifier dim, int cx, int cz, CompoundTag tag,
            List<OriginalWorld.Square> converted) {
        // Paired whatever happens, or the plugin hooks on this thread stay quiet.
        ApiHooks.enterLoad();
        try {
            byte[] bytes = tag.getByteArray(TAG).orElse(null);
            long lastUpdate = tag.getLongOr("LastUpdate", 0L);
            ChunkErosionData data = bytes == null ? null : ChunkErosionData.read(bytes);
            data = WearBackups.get().chunkRead(dim, cx, cz, tag, bytes, data);
            if (converted != null) {
                if (data == null) {
                    data = new ChunkErosionData();
                }
                OriginalChunk.place(data, converted, FaithfulProfile.on(), ErosionEngine.get().now(),
                        ErosionStore::thresholdAt);
            }
            long key = chunkKey(indexOf(dim), cx, cz);
            // Nothing to keep: a stale hold from an earlier read goes too.
            if (data == null || (data.isEmpty() && !data.dirty)) {
                arriving.remove(key);
                return;
            }
            data.setPlacedOn(lastUpdate);
            arriving.put(key, data);
        } finally {
            ApiHooks.leaveLoad();
        }
    }

    /**
     * The threshold of a record placed at a chain index: the middle of its family's range, as the
     * cost curve weighs the stage after it.
     */
    private static float thresholdAt(SurfaceFamily base, int index) {
        FamilySettings family = TrmtConfig.family(base);
        if (family == null) {
            return 1.0F;
        }
        float middle = (family.thresholdMin + family.thresholdMax) / 2.0F;
        return family.costCurve == null ? middle
                : middle * family.costCurve.at(index + 1, ErosionChain.length(base));
    }

    /**
     * A chunk is being saved: its wear blob, or null when it has none, which the backups' mirror
     * is told as well.
     */
    public byte[] chunkDataSaving(Identifier dim, int cx, int cz) {
        long key = chunkKey(indexOf(dim), cx, cz);
        ChunkErosionData data = live.get(key);
        // A chunk saved before it went live still carries what it was read with.
        if (data == null) {
            data = arriving.get(key);
        }
        byte[] blob = data == null || data.isEmpty() ? null : data.write();
        if (data != null) {
            data.dirty = false;
        }
        WearBackups.get().chunkSaved(dim, cx, cz, blob);
        return blob;
    }

    /**
     * A chunk went live: the wear read with it joins the store, heals for the time it was away,
     * and a change read in saves.
     */
    public void chunkLoaded(ServerLevel level, LevelChunk chunk) {
        int cx = chunk.getPos().x();
        int cz = chunk.getPos().z();
        long key = chunkKey(indexOf(level), cx, cz);
        ChunkErosionData data = arriving.remove(key);
        if (data == null) {
            return;
        }
        live.put(key, data);
        // No one watches it yet; watchers are sent the whole chunk.
        ErosionEngine.get().healChunk(level, cx, cz, data, false);
        if (data.dirty) {
            chunk.markUnsaved();
        }
    }

    /** A chunk left, after its save: its wear goes with it. */
    public void chunkUnloaded(ServerLevel level, int cx, int cz) {
        live.remove(chunkKey(indexOf(level), cx, cz));
    }
}
