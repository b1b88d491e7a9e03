/*
 * Checks that ReinforceCost accepts a fluid: entry only when a bucket holds that fluid, once
 * NeoForgeFluids.use() has hooked in the platform's fluids. Case, surrounding spaces and a
 * minecraft namespace are all tolerated.
 */
package com.pelnolor.neoforge;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.server.ReinforceCost;

import org.junit.jupiter.api.Test;

class ReinforceCostTest {

    @Test
    void aFluidHasAnEntryWhenABucketHoldsIt() {
        NeoForgeFluids.use();
        assertTrue(ReinforceCost.entryExists("fluid:water"));
        assertTrue(ReinforceCost.entryExists(" FLUID:minecraft:Lava "));
        assertFalse(ReinforceCost.entryExists("fluid:empty"), "no bucket holds the empty fluid");
        assertFalse(ReinforceCost.entryExists("fluid:milk"));
        assertFalse(ReinforceCost.entryExists("water"));
    }
}
