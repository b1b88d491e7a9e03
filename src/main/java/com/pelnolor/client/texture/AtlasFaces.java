package com.pelnolor.client.texture;

/**
 * Pixel arithmetic on square faces: channel order, comparison and edge length.
 */
final class AtlasFaces {

    private AtlasFaces() {}

    /**
     * The first {@code width * width} pixels of an ABGR image, converted to ARGB.
     *
     * @return the face, or null where the input is missing, the width is not positive or
     *         the input is too short
     */
    static int[] frameNought(int[] abgr, int width) {
        // Only the first width * width entries are read, and anything after them is ignored.
        if (abgr == null || width <= 0 || abgr.length < width * width) {
            return null;
        }
        var argb = new int[width * width];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = swapRedBlue(abgr[i]);
        }
        return argb;
    }

    /**
     * Swaps the red and blue channels of a pixel.
     */
    static int swapRedBlue(int pixel) {
        // For example, 0xFF112233 becomes 0xFF332211; alpha and green stay where they are.
        return (pixel & 0xff00ff00)
                | ((pixel >>> 16) & 0xff)
                | ((pixel & 0xff) << 16);
    }

    /**
     * Frames equal, treating two fully transparent pixels as equal whatever their color.
     */
    static boolean same(int[] composedFrom, int[] atlas) {
        if (composedFrom == null || atlas == null) {
            // Two nulls count as equal; a single null does not.
            return composedFrom == atlas;
        }
        if (composedFrom.length != atlas.length) {
            return false;
        }
        for (int i = 0; i < atlas.length; i++) {
            int a = composedFrom[i];
            int b = atlas[i];
            // Pixels that differ pass only when both alpha bytes are zero.
            if (a != b && ((a >>> 24) != 0 || (b >>> 24) != 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The edge length of a square face, or 0 where its length is not a square.
     */
    static int edgeOf(int[] face) {
        if (face == null) {
            return 0;
        }
        // Rounding absorbs floating-point error in the root. A non-square length fails the check:
        // 15 rounds to 4, and 16 is not 15, so 0 comes back.
        int edge = (int) Math.round(Math.sqrt(face.length));
        return edge * edge == face.length ? edge : 0;
    }
}
