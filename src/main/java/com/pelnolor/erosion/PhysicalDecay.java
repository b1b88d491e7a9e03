package com.pelnolor.erosion;

import com.pelnolor.surface.MaterialKind;
import com.pelnolor.surface.Plants;

import net.minecraft.world.level.block.Block;

/**
 * Physical decay: worn ground that sinks takes down with it what rests upon it.
 */
public final class PhysicalDecay {

    private PhysicalDecay() {
    }

    /**
     * Whether a block rests on the ground beneath it, so it settles as that ground sinks: plants,
     * cacti, carpets and snow layers.
     */
    public static boolean restsOnTheGround(Block block) {
        if (block == null) {
            return false;
        }
        if (Plants.is(block.defaultBlockState())) {
            return true;
        }
        MaterialKind kind = MaterialKind.of(block);
        return kind.plant() || kind == MaterialKind.CACTUS || kind == MaterialKind.CLOTH_DECORATION
                || kind == MaterialKind.TOP_SNOW;
    }
}
