package com.pelnolor.client.render;

import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;

import net.minecraft.client.renderer.RenderBlocks;

/** Sets the render bounds of a layered block's shell, grown on every side by the
 * configured lift (none when the lift is turned off). The lift in use is logged once. */
public final class LayerLift {

    private static boolean said;

    private LayerLift() {}

    public static void lift(RenderBlocks renderer, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

        // When the lift is turned off, the bounds are set exactly as given.
        double by = TrmtConfig.liftLayeredBlockShell ? TrmtConfig.layeredBlockShellLift : 0.0;

        if (!said) {

            said = true;

            Trmt.LOG.info("Lifting the shell of a layered block by {} of a block", by);
        }

        // For example, a lift of 0.001 on a full block gives bounds from -0.001 to 1.001 on every
        // axis.
        renderer.func_147782_a(minX - by, minY - by, minZ - by, maxX + by, maxY + by, maxZ + by);
    }
}
