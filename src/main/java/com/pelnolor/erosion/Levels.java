/*
 * Resolves a chunk key to a world in three steps: byKey takes the level index from the key,
 * byIndex asks the erosion store for the name it keeps for that index, and byName asks the running
 * server for the dimension with that name.
 */
package com.pelnolor.erosion;

import com.pelnolor.Trmt;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Mapping between the level indices of chunk keys and the worlds they name.
 */
public final class Levels {

    private Levels() {
    }

    public static Level byKey(long chunkKey) {
        return byIndex(ErosionStore.levelIndexOf(chunkKey));
    }

    public static Level byIndex(int levelIndex) {
        Identifier name = ErosionStore.get().levelNameOf(levelIndex);
        return name == null ? null : byName(name);
    }

    public static ServerLevel byName(Identifier name) {
        MinecraftServer server = Trmt.runningServer();
        // Null when no server is running or no name is given, so callers must handle a missing
        // world.
        return (server == null || name == null)
                ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, name));
    }
}
