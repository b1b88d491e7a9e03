package com.pelnolor.erosion;

import com.pelnolor.surface.SurfaceRegistry;
import com.pelnolor.util.Worlds;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ground cover: what stands on worn ground. A cover that holds keeps the ground beneath it from
 * giving way; one that breaks goes with it.
 */
public final class GroundCover {

    private GroundCover() {
    }

    /** Whether the block standing on the square is a cover that holds it up; false where unloaded. */
    public static boolean holdsAt(Level world, int x, int y, int z) {
        if (world == null || !Worlds.loaded(world, x, y + 1, z)) {
            return false;
        }
        BlockState above = Worlds.stateAt(world, x, y + 1, z);
        return above != null && !above.isAir() && SurfaceRegistry.holds(above);
    }
}
