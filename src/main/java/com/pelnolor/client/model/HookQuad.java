package com.pelnolor.client.model;

import net.minecraft.class_1058;
import net.minecraft.class_2350;
import net.minecraft.class_777;

/**
 * A baked quad that carries its own ambient occlusion flag and can have its
 * light written onto its vertices.
 */
public final class HookQuad extends class_777 {

    /** Word 6 of the eight each vertex is packed into: the light coords. */
    private static final int LIGHT_AT = 6;

    private final int[] packed;
    private final boolean smooth;

    HookQuad(int[] packed, int tint, class_2350 side, class_1058 sprite) {
        // Quads built this way never answer for ambient occlusion.
        this(packed, tint, side, sprite, false);
    }

    /**
     * @param packed   the quad's vertex words
     * @param tint     its tint index
     * @param side     its face direction
     * @param sprite   its texture
     * @param smooth   whether it answers for ambient occlusion
     */
    HookQuad(int[] packed, int tint, class_2350 side, class_1058 sprite, boolean smooth) {
        super(packed, tint, side, sprite, true);
        // This is the same array handed to super. Anyone holding it sees what lit writes.
        this.packed = packed;
        this.smooth = smooth;
    }

    public boolean hasAmbientOcclusion() {
        return smooth;
    }

    /**
     * Writes the given light onto every vertex.
     *
     * @param light the packed light
     */
    void lit(int light) {
        // Steps one vertex at a time. For a 32-word quad it writes words 6, 14, 22 and 30, and
        // stops at the array's end.
        for (int at = LIGHT_AT; at < packed.length; at += 8) {
            packed[at] = light;
        }
    }
}
