// Stand-in for the game's ChunkSectionLayer: only what this mod calls.
package net.minecraft.client.renderer.chunk;

/** The layers a chunk section's blocks are drawn in. */
public enum ChunkSectionLayer {
    SOLID, CUTOUT, TRANSLUCENT
}
