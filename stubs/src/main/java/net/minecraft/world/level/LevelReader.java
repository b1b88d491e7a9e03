// Stand-in for the game's LevelReader: only what this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** A world whose chunks can be looked up. */
public interface LevelReader extends BlockGetter {
    /** The chunk; without load, null when it is not there. */
    ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load);
}
