// Stand-in for the game's ServerLevel: a flat world (bedrock, two dirt, grass) that the server ticks.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    protected LevelChunk makeChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = super.makeChunk(chunkX, chunkZ);
        ChunkPos pos = chunk.getPos();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int bx = pos.getMinBlockX() + x;
                int bz = pos.getMinBlockZ() + z;
                chunk.setBlockState(new BlockPos(bx, getMinY(), bz), Blocks.BEDROCK.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 1, bz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 2, bz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(bx, getMinY() + 3, bz), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        chunk.tryMarkSaved();
        return chunk;
    }

    /** One game tick of this level. */
    public void tick() {
        advanceTime();
    }

    /** Saves the level; a skipped save writes nothing. */
    public void save(ProgressListener progress, boolean flush, boolean skip) {
        if (skip) {
            return;
        }
        for (LevelChunk chunk : loadedChunks()) {
            chunk.tryMarkSaved();
        }
    }
}
