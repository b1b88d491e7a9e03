package com.pelnolor.client.texture;

/**
 * A border of {@link #WIDTH} texels that a square frame may carry around its face, where
 * the border repeats the face by wrapping around it.
 */
public final class AnisotropicBorder {

    /**
     * Border width on each side, in texels.
     */
    public static final int WIDTH = 8;

    private AnisotropicBorder() {}

    /**
     * Whether every texel of the frame equals the face texel it wraps to, i.e. the frame
     * is its face surrounded by a wrapped border.
     */
    public static boolean bordered(int[] frame, int grownEdge) {
        if (!fits(frame, grownEdge)) {
            return false;
        }
        int face = grownEdge - 2 * WIDTH;
        for (int y = 0; y < grownEdge; y++) {
            int row = y * grownEdge;
            // The face row this row wraps to, offset into the frame. With grownEdge 32 and face
            // 16, row 0 maps to face row 8, which is frame row 16; row 8 maps to itself.
            int alsoRow = (WIDTH + Math.floorMod(y - WIDTH, face)) * grownEdge + WIDTH;
            for (int x = 0; x < grownEdge; x++) {
                // Face texels are compared with themselves, so only border texels can fail.
                if (frame[row + x] != frame[alsoRow + Math.floorMod(x - WIDTH, face)]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The face of a frame with its border taken off.
     *
     * @return the cropped face, or null where the frame is missing, too short, or no wider
     *         than the two borders
     */
    public static int[] crop(int[] frame, int grownEdge) {
        if (!fits(frame, grownEdge)) {
            return null;
        }
        int face = grownEdge - 2 * WIDTH;
        var out = new int[face * face];
        for (int y = 0; y < face; y++) {
            // Face row y starts WIDTH texels in, on frame row y + WIDTH.
            System.arraycopy(
                    frame, (y + WIDTH) * grownEdge + WIDTH, out, y * face, face);
        }
        return out;
    }

    private static boolean fits(int[] frame, int grownEdge) {
        // The face has to be there too, or there is nothing the border is around.
        return frame != null && grownEdge > 2 * WIDTH && frame.length >= (long) grownEdge * grownEdge;
    }
}
