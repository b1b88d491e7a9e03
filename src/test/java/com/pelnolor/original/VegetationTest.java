/*
 * Checks the Vegetation name tables. The 18-name list and an edition's row line up index by index,
 * with null where the edition lacks a plant. Names are matched after normalising case, spaces and
 * a minecraft prefix.
 */
package com.pelnolor.original;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class VegetationTest {

    @Test
    void theEditionRowLinesUpWithTheOriginalList() {
        String[] original = Vegetation.original();
        String[] row = Vegetation.row("26.3");
        assertEquals(18, original.length);
        assertEquals(original.length, row.length);
        // Each non-null slot must equal what inEdition gives for the name at the same index, so
        // the row and the lookup cannot disagree.
        int missing = 0;
        for (int i = 0; i < row.length; i++) {
            if (row[i] == null) {
                missing++;
            } else {
                assertEquals(row[i], Vegetation.inEdition("26.3", original[i]));
            }
        }
        assertEquals(2, missing, "no cornflower or lily of the valley in this edition");
        // An edition with no row is rejected with IllegalArgumentException and does not get an
        // empty row.
        assertThrows(IllegalArgumentException.class, () -> Vegetation.row("1.2.5"));
    }

    @Test
    void namesMatchInEitherSpelling() {
        assertEquals("minecraft:short_grass", Vegetation.inEdition("26.3", "grass"));
        assertEquals("minecraft:short_grass", Vegetation.inEdition("26.3", " Minecraft:Short Grass"));
        assertNull(Vegetation.inEdition("26.3", "cornflower"));
        assertNull(Vegetation.inEdition("26.3", "cactus"));
        // Normalising drops the namespace, trims, lowercases and turns spaces into underscores; a
        // blank name gives null.
        assertEquals("oxeye_daisy", Vegetation.normalise("minecraft:Oxeye Daisy "));
        assertNull(Vegetation.normalise("  "));
    }
}
