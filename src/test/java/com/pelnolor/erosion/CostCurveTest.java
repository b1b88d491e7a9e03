/*
 * Checks the CostCurve shapes, which spread a cost over a chain of columns through at(index,
 * count). Each shape averages 1 over the chain, differs in where the cost falls, and reads indices
 * outside the chain as its ends. byKey maps a chooser word back to its curve and gives null for an
 * unknown word or null.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CostCurveTest {

    @Test
    void keysAreTheChooserWords() {
        String[] words = {"flat", "sod", "settle", "pack", "glaze"};
        // The words are checked against values() in declaration order, so reordering the enum
        // breaks this test.
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], CostCurve.values()[i].key());
            assertEquals(CostCurve.values()[i], CostCurve.byKey(words[i]));
        }
        assertNull(CostCurve.byKey("steep"));
        assertNull(CostCurve.byKey(null));
    }

    @Test
    void shapesDifferButEachAveragesOne() {
        int n = 1000;
        for (CostCurve curve : CostCurve.values()) {
            double sum = 0;
            for (int i = 0; i < n; i++) {
                // With 1000 columns the mean must land within 0.01 of 1, so each curve moves cost
                // between columns without changing the total.
                sum += curve.at(i, n);
            }
            assertEquals(1.0, sum / n, 0.01, curve.key());
        }
        assertEquals(1F, CostCurve.FLAT.at(3, 5));
        assertTrue(CostCurve.SOD.at(0, 5) > CostCurve.SOD.at(4, 5), "turf is toughest first");
        assertTrue(CostCurve.PACK.at(0, 5) < CostCurve.PACK.at(4, 5), "packing hardens");
        // Settling firms up quickly and levels off: the first step up is the largest.
        float[] settle = new float[5];
        for (int i = 0; i < 5; i++) {
            settle[i] = CostCurve.SETTLE.at(i, 5);
        }
        assertTrue(settle[1] - settle[0] > settle[4] - settle[3] && settle[4] > settle[3]);
        // A glaze stays easy, then its last step is the steepest.
        assertTrue(CostCurve.GLAZE.at(4, 5) - CostCurve.GLAZE.at(3, 5) > CostCurve.GLAZE.at(1, 5) - CostCurve.GLAZE.at(0, 5));
    }

    @Test
    void columnsOutsideTheChainReadTheEnds() {
        assertEquals(CostCurve.SOD.at(0, 4), CostCurve.SOD.at(-3, 4));
        assertEquals(CostCurve.SOD.at(3, 4), CostCurve.SOD.at(9, 4));
        // A count of 0 reads as a chain of one column.
        assertEquals(CostCurve.PACK.at(0, 1), CostCurve.PACK.at(0, 0), "no columns count as one");
    }
}
