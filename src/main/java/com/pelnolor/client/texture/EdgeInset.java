package com.pelnolor.client.texture;

/**
 * Keeps face coordinates a small margin inside the face's edges.
 */
public final class EdgeInset {

    public static final float TEXELS = 1.0F / 32.0F;

    private EdgeInset() {}

    /**
     * A coordinate in sixteenths, clamped to {@code [m, 16 - m]} with
     * {@code m = 0.5 / texels}.
     *
     * @param texels the face's width in texels; values below 1 count as 1
     */
    public static float clamp(float sixteenths, int texels) {
        // With texels 16 the margin is 1/32, giving [0.03125, 15.96875]; texels 0 gives a margin
        // of 0.5.
        float margin = 0.5F / (float) Math.max(1, texels);
        return Math.max(margin, Math.min(16.0F - margin, sixteenths));
    }
}
