// Stand-in for the game's ClientChunkCache: which chunks the client holds.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientChunkCache {
    private final Level level;

    ClientChunkCache(Level level) {
        this.level = level;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ);
    }
}
