package com.pelnolor.client.texture;

/**
 * Light maths for the top of a sunk block: the sky light, block light and shade at one corner of its top, from the
 * 3x3x3 cells around it (index 1 on each axis is the block itself).
 */
public final class SunkLight {

    private SunkLight() {}

    /**
     * The light at a corner of the sunk top, as {sky, block, shade}: the four columns around the corner are read
     * above the block (layer 2), each weighed by how near the corner lies to its middle; a column that stops light
     * there is left out. Where the block is open toward a column, light that comes in sideways at the top's own
     * height (layer 1) counts when it is brighter.
     *
     * @param open the block's six sides in the game's order (down, up, north, south, west, east), true when open
     */
    public static float[] topCorner(int[][][] sky, int[][][] block, boolean[][][] passes, float[][][] ao,
            boolean[] open, float cornerX, float height, float cornerZ) {
        int ax = Math.min(1, (int) Math.floor(cornerX + 0.5F));
        int az = Math.min(1, (int) Math.floor(cornerZ + 0.5F));
        float tx = Math.max(0F, Math.min(1F, cornerX + 0.5F - ax));
        float tz = Math.max(0F, Math.min(1F, cornerZ + 0.5F - az));
        float weights = 0F;
        float skyLight = 0F;
        float blockLight = 0F;
        float shade = 0F;
        for (int i = 0; i < 4; i++) {
            int dx = ax + (i & 1);
            int dz = az + (i >> 1);
            float weight = ((i & 1) == 0 ? 1F - tx : tx) * ((i >> 1) == 0 ? 1F - tz : tz);
            shade += ao[dx][2][dz] * weight;
            if (!passes[dx][2][dz] && !(dx == 1 && dz == 1)) {
                continue;
            }
            int s = sky[dx][2][dz];
            int b = block[dx][2][dz];
            // Only the sides actually between the block and a column can let light in at the top's height.
            boolean side = (dx == 0 && open[4]) || (dx == 2 && open[5]) || (dz == 0 && open[2]) || (dz == 2 && open[3]);
            if (side && height < 1F && passes[dx][1][dz]) {
                s = Math.max(s, sky[dx][1][dz]);
                b = Math.max(b, block[dx][1][dz]);
            }
            skyLight += s * weight;
            blockLight += b * weight;
            weights += weight;
        }
        if (weights <= 0F) {
            // Every column around is shut: the light above the block itself stands alone.
            return new float[] {sky[1][2][1], block[1][2][1], shade};
        }
        return new float[] {skyLight / weights, blockLight / weights, shade};
    }
}
