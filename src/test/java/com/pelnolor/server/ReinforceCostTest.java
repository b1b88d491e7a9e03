package com.pelnolor.server;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReinforceCostTest {

    @Test
    void aFluidHasAnEntryWhenABucketHoldsIt() {
        assertTrue(ReinforceCost.entryExists("fluid:water"));
        assertTrue(ReinforceCost.entryExists(" FLUID:minecraft:Lava "));
        assertFalse(ReinforceCost.entryExists("fluid:empty"), "no bucket holds the empty fluid");
        assertFalse(ReinforceCost.entryExists("fluid:milk"));
        assertFalse(ReinforceCost.entryExists("water"));
    }
}
