// Stand-in for the game's ChunkStatus: only what this mod calls.
package net.minecraft.world.level.chunk.status;

/** How far a chunk is made; the stand-in's chunks are whole or absent. */
public final class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
