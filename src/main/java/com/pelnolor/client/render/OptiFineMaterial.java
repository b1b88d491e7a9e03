package com.pelnolor.client.render;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelnolor.client.model.GhostQuads;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

/**
    The claims pushed on OptiFine's buffers while a worn square is emitted, so
    its shaders can tell the worn faces apart.
 */
public final class OptiFineMaterial {

    private OptiFineMaterial() {}

    private static final Map<VertexConsumer, Deque<GhostQuads.Claim>> HELD = new WeakHashMap<>();

    /** Whether OptiFine is here to read them. */
    public static boolean pushes() {
        try {
            Class.forName("net.optifine.Config", false, OptiFineMaterial.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError absent) {
            return false;
        }
    }

    public static synchronized void pushClaim(GhostQuads.Claim claim, VertexConsumer buffer) {
        HELD.computeIfAbsent(buffer, b -> new ArrayDeque<>()).push(claim);
    }

    public static synchronized void popClaim(VertexConsumer buffer) {
        final Deque<GhostQuads.Claim> held = HELD.get(buffer);
        if (held != null && !held.isEmpty()) held.pop();
    }
}
