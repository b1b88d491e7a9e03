/*
 * Pins the order and keys of the SurfaceFamily enum, that byKey reverses key(), and which families
 * staged() returns. Unknown words, the word none and null all map to no family.
 */
package com.pelnolor.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class SurfaceFamilyTest {

    @Test
    void orderKeysAndStagedAreTheWireContract() {
        List<String> keys = new ArrayList<>();
        for (SurfaceFamily family : SurfaceFamily.values()) {
            keys.add(family.key());
            assertEquals(family, SurfaceFamily.byKey(family.key()));
        }
        // Sixteen keys, in the order values() gives them.
        assertEquals(Arrays.asList("grass", "dirt", "sand", "gravel", "stone", "cobble", "leaves", "vegetation",
                "nether", "end", "snow", "ice", "flesh", "taint", "sculk", "cloud"), keys);
        List<SurfaceFamily> staged = SurfaceFamily.staged();
        // The fourteen leave out leaves and vegetation and end with cloud at index 13.
        assertEquals(14, staged.size());
        assertFalse(staged.contains(SurfaceFamily.LEAVES) || staged.contains(SurfaceFamily.VEGETATION));
        assertEquals(SurfaceFamily.CLOUD, staged.get(13));
    }

    @Test
    void unknownWordsNoneAndNullNameNoFamily() {
        assertNull(SurfaceFamily.byKey("none"));
        assertNull(SurfaceFamily.byKey("mud"));
        assertNull(SurfaceFamily.byKey(null));
    }
}
