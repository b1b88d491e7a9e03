package com.pelnolor.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/// The world's heal clock: the world's time, in seconds, when healing last read it, so that healing is owed for
/// the time since then and no more (erosion/HealBank pays for it out of its days).
public class HealClockData extends SavedData {
    /// The name an older edition saved this record under, read back as a legacy file.
    static final String NAME = "pelnolor_heal_clock";

    /// The last reading; -1 when there is none (WearBackups clears it when it puts the file back).
    private long seen = -1L;

    /// Per dimension, the clock's second each worn chunk last healed, by chunk key, so that a chunk that loads
    /// again, or a restarted world, heals only for the time since.
    private final Map<String, Map<Long, Integer>> healed = new HashMap<>();

    /// Kept as a compound tag through read and save, under the id "heal_clock".
    static final SavedDataType<HealClockData> TYPE = new SavedDataType<>(
            SavedDataFiles.id("heal_clock"), HealClockData::new,
            CompoundTag.CODEC.xmap(HealClockData::read, held -> held.save(new CompoundTag())), null);

    /// This world's clock, made when the world has none; null when there is no server, overworld or storage.
    public static HealClockData of(MinecraftServer server) {
        ServerLevel overworld = server == null ? null : server.overworld();
        return overworld == null ? null : SavedDataFiles.computeIfAbsent(overworld, TYPE, NAME, HealClockData::read);
    }

    /// The seconds gone since the last reading, the reading moving to now. Nothing has gone at the first reading,
    /// nor when the world's time went back (a world put back from a copy); the clock then starts again from now.
    public long passed(long nowSeconds) {
        long gone = seen < 0L || nowSeconds < seen ? 0L : nowSeconds - seen;
        if (seen != nowSeconds) {
            seen = nowSeconds;
            setDirty();
        }
        return gone;
    }

    /// The seconds the dimension's worn chunks last healed, by chunk key; saved with the clock.
    public Map<Long, Integer> healed(String dimension) {
        return healed.computeIfAbsent(dimension, d -> new HashMap<>());
    }

    static HealClockData read(CompoundTag tag) {
        HealClockData data = new HealClockData();
        // A missing reading is no reading.
        data.seen = tag.getLongOr("seen", -1L);
        CompoundTag healed = tag.getCompoundOrEmpty("healed");
        for (String dimension : healed.keySet()) {
            // Pairs of a chunk key and its second.
            long[] pairs = healed.getLongArray(dimension).orElse(new long[0]);
            for (int at = 0; at + 1 < pairs.length; at += 2) {
                data.healed(dimension).put(pairs[at], (int) pairs[at + 1]);
            }
        }
        return data;
    }

    /// Fills and returns the tag it is given.
    public CompoundTag save(CompoundTag tag) {
        tag.putLong("seen", seen);
        CompoundTag healed = new CompoundTag();
        this.healed.forEach((dimension, chunks) -> {
            long[] pairs = new long[chunks.size() * 2];
            int at = 0;
            for (Map.Entry<Long, Integer> chunk : chunks.entrySet()) {
                pairs[at++] = chunk.getKey();
                pairs[at++] = chunk.getValue();
            }
            healed.putLongArray(dimension, pairs);
        });
        tag.put("healed", healed);
        return tag;
    }
}
