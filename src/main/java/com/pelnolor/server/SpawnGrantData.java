package com.pelnolor.server;

import java.util.Set;
import java.util.TreeSet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/// Who in this world has had their spawn grant: each player once, kept by name across restarts.
public class SpawnGrantData extends SavedData {
    /// The name an older edition saved this record under, read back as a legacy file.
    static final String NAME = "pelnolor_spawn_grants";

    /// The players granted, sorted so the file reads the same each save.
    private final Set<String> granted = new TreeSet<>();

    /// Kept as a compound tag through read and save, under the id "spawn_grants".
    static final SavedDataType<SpawnGrantData> TYPE = new SavedDataType<>(
            SavedDataFiles.id("spawn_grants"), SpawnGrantData::new,
            CompoundTag.CODEC.xmap(SpawnGrantData::read, held -> held.save(new CompoundTag())), null);

    /// This world's grants, made when the world has none; null when there is no server, overworld or storage.
    public static SpawnGrantData of(MinecraftServer server) {
        ServerLevel overworld = server == null ? null : server.overworld();
        return overworld == null ? null : SavedDataFiles.computeIfAbsent(overworld, TYPE, NAME, SpawnGrantData::read);
    }

    /// Marks the player granted; true the first time, false for a player who already was.
    public boolean grant(String player) {
        if (player == null || !granted.add(player)) {
            return false;
        }
        setDirty();
        return true;
    }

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
