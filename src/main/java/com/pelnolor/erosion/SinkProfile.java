package com.pelnolor.erosion;

import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceShape;

/**
 * How far worn ground sinks for the sink its record stores, as the eye sees it and as collision
 * does, by family and shape. {@code general.physicalDecay} decides: real sinks both, visual only
 * what is drawn, off neither.
 */
public final class SinkProfile {

    /** The deepest a full block sinks: one pixel of it always stays. */
    private static final int FULL_DEEPEST = 15;
    /** The deepest a slab or stair sinks: one pixel of its eight always stays. */
    private static final int HALF_DEEPEST = 7;

    private SinkProfile() {
    }

    /** The pixels drawn for a stored sink on a full block. */
    public static int shown(SurfaceFamily appearance, int storedSink) {
        return shown(appearance, storedSink, SurfaceShape.FULL);
    }

    /**
     * The pixels drawn for a stored sink on a shape: none for leaves, plants or no family, half as
     * deep on a slab or stair, and none while physical decay is off.
     */
    public static int shown(SurfaceFamily appearance, int storedSink, SurfaceShape shape) {
        if ("off".equalsIgnoreCase(ErosionChain.general("physicalDecay"))) {
            return 0;
        }
        return depth(appearance, storedSink, shape);
    }

    /** The pixels collision sinks: as drawn while physical decay is real, else none. */
    public static int collides(SurfaceFamily appearance, int storedSink, SurfaceShape shape) {
        String decay = ErosionChain.general("physicalDecay");
        // Before the config is read, decay counts as real, its default.
        if (decay != null && !"real".equalsIgnoreCase(decay)) {
            return 0;
        }
        return depth(appearance, storedSink, shape);
    }

    private static int depth(SurfaceFamily appearance, int storedSink, SurfaceShape shape) {
        if (appearance == null || !appearance.staged || storedSink <= 0) {
            return 0;
        }
        if (shape != null && shape.isHalfDepth()) {
            // A slab or stair is half a block deep, so it sinks half as far: 5 gives 3.
            return Math.min(HALF_DEEPEST, (storedSink + 1) / 2);
        }
        // Free-form boxes sink as a full block would; their data shape then cuts the depth.
        return Math.min(FULL_DEEPEST, storedSink);
    }
}
