package com.pelnolor.client;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.Block;

/**
 * The layer a ghost draws in: the one its covered block draws in.
 */
public final class GhostLayers {

    private GhostLayers() {
    }

    /** The covered block's layer; solid when the origin is unknown. */
    public static ChunkSectionLayer of(int origin) {
        return origin < 0 ? ChunkSectionLayer.SOLID : ItemBlockRenderTypes.getChunkRenderType(Block.stateById(origin));
    }
}
