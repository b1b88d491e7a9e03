package com.pelnolor.client.texture;

/**
 * What one gutter width lets the block atlas hold: the gradations and rotations of the worn pictures, and how many of
 * the surface sets considered it keeps.
 */
public final class AtlasPlan {

    /** The figures asked for. */
    public static final class Wish {

        public final int rotations;
        /** The largest surface edge, in texels, that gets pictures of its own. */
        public final int surfaceCeiling;

        public Wish(int rotations, int surfaceCeiling) {
            this.rotations = rotations;
            this.surfaceCeiling = surfaceCeiling;
        }
    }

    public final int gradations;
    public final int surfaceSetsKept;
    public final int surfaceSetsConsidered;
    public final Wish wish;

    public AtlasPlan(int gradations, int surfaceSetsKept, int surfaceSetsConsidered, Wish wish) {
        this.gradations = gradations;
        this.surfaceSetsKept = surfaceSetsKept;
        this.surfaceSetsConsidered = surfaceSetsConsidered;
        this.wish = wish;
    }

    /**
     * The pixels this plan owes the atlas for one face: its surface set's pictures, its fallback's and its fringe's,
     * at every gradation and rotation kept.
     */
    public long pixels(long setPixels, long fallbackPixels, long fringePixels) {
        return SmallGutter.ownPixels(setPixels, fallbackPixels, fringePixels, 0L, gradations, wish.rotations);
    }

    /**
     * An edge rounded up to a whole number of the mip level's blocks, so every level halves it evenly.
     */
    public static int mipmapDimension(int side, int mipLevel) {
        // For example, 17 at mip level 2 gives 20.
        int block = 1 << Math.max(0, Math.min(30, mipLevel));
        return (side + block - 1) / block * block;
    }
}
