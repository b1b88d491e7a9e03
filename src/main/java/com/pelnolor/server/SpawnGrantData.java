package com.pelnolor.server;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/// Who in this world has had their spawn grant: each player once, kept by name across restarts.
public class SpawnGrantData extends SavedData {
    /// The players granted, sorted so the file reads the same each save.
    private final Set<String> granted = new TreeSet<>();

    /// Kept as a compound tag through read and save, under the id "spawn_grants".
    static final SavedDataType<SpawnGrantData> TYPE = new SavedDataType<>(
            SavedDataFiles.id("spawn_grants"), SpawnGrantData::new,
            CompoundTag.CODEC.xmap(SpawnGrantData::read, held -> held.save(new CompoundTag())), null);

    static SpawnGrantData read(CompoundTag tag) {
        SpawnGrantData data = new SpawnGrantData();
        // One key per player granted; a file without "players" grants no one.
        data.granted.addAll(tag.getCompoundOrEmpty("players").keySet());
        return data;
    }

    /// Fills and returns the tag it is given.
    public CompoundTag save(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (String player : granted) {
            players.putBoolean(player, true);
        }
        tag.put("players", players);
        return tag;
    }
}
