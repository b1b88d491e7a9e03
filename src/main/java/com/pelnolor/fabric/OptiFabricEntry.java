package com.pelnolor.fabric;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

/**
 * OptiFine's buffer behind an emitter under OptiFabric: the emitter itself when it is one.
 */
public final class OptiFabricEntry {

    private OptiFabricEntry() {
    }

    /** The buffer the emitter writes the layer into, or null when it is not OptiFine's. */
    public static VertexConsumer bufferOf(QuadEmitter emitter, ChunkSectionLayer layer) {
        return emitter instanceof VertexConsumer buffer ? buffer : null;
    }
}
