// Stand-in for the game's ChunkTrackingView: only what this mod calls.
package net.minecraft.server.level;

/** The chunks a player's client holds now. */
public interface ChunkTrackingView {
    /** A view of no chunks, a player's before it is placed in a level. */
    ChunkTrackingView EMPTY = (x, z) -> false;

    boolean contains(int chunkX, int chunkZ);
}
