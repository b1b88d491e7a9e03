package com.pelnolor.fabric;

import com.pelnolor.ModsPresent;
import com.pelnolor.client.model.GhostQuads;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;

/**
 * The FREX material a worn square's claim stands for, one per claim and layer, for renderers
 * that read FREX materials.
 */
public final class FrexMaterial {

    private static final Map<String, String> MADE = new ConcurrentHashMap<>();

    private FrexMaterial() {
    }

    /** Whether a FREX renderer is here. */
    public static boolean active() {
        return ModsPresent.has("frex");
    }

    /** The material's name for the claim in the layer, made once. */
    public static String of(GhostQuads.Claim claim, ChunkSectionLayer layer) {
        String key = claim.family().key() + "/" + claim.stage() + "/" + layer.name();
        return MADE.computeIfAbsent(key, k -> "pelnolor:" + k.toLowerCase(java.util.Locale.ROOT));
    }
}
