package com.pelnolor.client.model;

import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.surface.SurfaceFamily;

/**
 * Which worn picture each step of a wear chain shows.
 */
public final class WearSteps {

    private WearSteps() {}

    /**
     * The picture a step of a base's chain shows: its stage while it lies flat, and the family's last picture,
     * one past its stages, once it sinks; below 0 off the chain.
     */
    public static int chainPicture(SurfaceFamily base, int step) {
        SurfaceFamily family = ErosionChain.familyAt(base, step);
        if (family == null) {
            return -1;
        }
        // Sinking layers draw the most worn picture, so grass with four stages shows pictures 0 to 4.
        return ErosionChain.sinkAt(base, step) > 0 ? pictures(family) - 1 : ErosionChain.stageAt(base, step);
    }

    /** How many worn pictures a family has: one per stage and one for its sinking layers. */
    public static int pictures(SurfaceFamily family) {
        com.pelnolor.config.FamilySettings settings = com.pelnolor.config.TrmtConfig.family(family);
        int stages = settings != null ? settings.stages : com.pelnolor.config.FamilySettings.shipped(family).stages;
        return Math.max(1, stages) + 1;
    }
}
