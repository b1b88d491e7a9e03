/*
 * Checks ErosionState's short encoding of a square's shown family, layer and sink, with a frozen
 * flag and a reinforcement count set beside them by withFlags. Every combination must unpack to
 * itself, and out-of-range parts are held to their bounds. The value 0 is kept for no wear.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.surface.SurfaceFamily;

import org.junit.jupiter.api.Test;

class ErosionStateTest {

    @Test
    void everyStateRoundTripsAndNeverPacksToZero() {
        for (SurfaceFamily family : SurfaceFamily.values()) {
            for (int layer = 0; layer <= ErosionState.MOST_LAYER; layer++) {
                for (int sink = 0; sink <= ErosionState.MOST_SINK; sink++) {
                    short state = ErosionState.pack(family, layer, sink);
                    // No packed state is 0, because 0 stands for no wear at all.
                    assertNotEquals(0, state);
                    assertEquals(family, ErosionState.familyOf(state));
                    assertEquals(layer, ErosionState.layerOf(state));
                    assertEquals(sink, ErosionState.sinkOf(state));
                    // pack alone sets neither flag.
                    assertFalse(ErosionState.frozenOf(state));
                    assertEquals(0, ErosionState.reinforceOf(state));
                }
            }
        }
    }

    @Test
    void noStageReadsNegativeAndOutOfRangeIsHeld() {
        assertEquals(0, ErosionState.pack(SurfaceFamily.GRASS, -1, 0), "no stage and nothing else is no wear");
        // A layer below zero reads back as -1, meaning no stage, even when a sink is given.
        assertEquals(-1, ErosionState.layerOf(ErosionState.pack(SurfaceFamily.SAND, -5, 3)));
        // A layer of 40 is held to MOST_LAYER, and on the next line a sink of 99 is held to
        // MOST_SINK.
        assertEquals(ErosionState.MOST_LAYER, ErosionState.layerOf(ErosionState.pack(SurfaceFamily.SAND, 40, 3)));
        assertEquals(ErosionState.MOST_SINK, ErosionState.sinkOf(ErosionState.pack(SurfaceFamily.SAND, 1, 99)));
        // A null family is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ErosionState.pack(null, 0, 0));
    }

    @Test
    void flagsTravelBesideTheShownParts() {
        // Layer 14 and sink 15 must come through unchanged once both flags are set beside them.
        short shown = ErosionState.pack(SurfaceFamily.CLOUD, 14, 15);
        short flagged = ErosionState.withFlags(shown, true, 5);
        assertTrue(ErosionState.frozenOf(flagged));
        assertEquals(5, ErosionState.reinforceOf(flagged));
        assertEquals(SurfaceFamily.CLOUD, ErosionState.familyOf(flagged));
        assertEquals(14, ErosionState.layerOf(flagged));
        assertEquals(15, ErosionState.sinkOf(flagged));
        // A reinforcement of 40 is held to MOST_REINFORCE.
        assertEquals(ErosionState.MOST_REINFORCE, ErosionState.reinforceOf(ErosionState.withFlags(shown, false, 40)));
        // Clearing both flags gives back the very state pack made, so the flags touch no other
        // bit.
        assertEquals(shown, ErosionState.withFlags(flagged, false, 0));
    }
}
