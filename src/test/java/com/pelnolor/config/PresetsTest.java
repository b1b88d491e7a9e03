/*
 * Checks the preset tables in Presets. Quality rungs map a rung name to an array of figures.
 * Family rungs map an axis and a rung to figures derived from a family's shipped settings. The
 * expected values come mostly from FamilySettings.shipped, so they follow the shipped figures, and
 * the literal numbers pin only fixed points of the scales.
 */
package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.surface.SurfaceFamily;

import org.junit.jupiter.api.Test;

class PresetsTest {

    /** Quality rungs climb; a rung not known, custom included, gives the default's figures. */
    @Test
    void qualityRungs() {
        // The first element is the figure checked here: 16 at the lowest rung and 80 at the
        // highest.
        assertEquals(16, Presets.quality("potato")[0]);
        assertEquals(80, Presets.quality("ultra")[0]);
        // custom and null both fall back to the default rung's array, which is compared element by
        // element.
        assertArrayEquals(Presets.quality("default"), Presets.quality("custom"));
        assertArrayEquals(Presets.quality("default"), Presets.quality(null));
    }

    /** Each axis moves only its own figures, from the family's shipped ones. */
    @Test
    void familyRungs() {
        FamilySettings sand = FamilySettings.shipped(SurfaceFamily.SAND);
        Presets.Figures slow = Presets.previewed(SurfaceFamily.SAND, "wear", "slow");
        // A slow wear rung doubles the shipped thresholdMin yet leaves healDaysPerStage as
        // shipped, which shows that one axis does not move another's figures.
        assertEquals(sand.thresholdMin * 2, slow.thresholdMin);
        assertEquals(sand.healDaysPerStage, slow.healDaysPerStage);
        assertEquals(sand.healDaysPerStage / 4, Presets.previewed(SurfaceFamily.SAND, "healing", "quick").healDaysPerStage);
        // Some rungs set fixed figures rather than scaled ones: a single stage, no sink, or eight
        // pixels at the deepest rung, while custom keeps the shipped stages.
        assertEquals(1, Presets.previewed(SurfaceFamily.SAND, "phases", "very_coarse").stages);
        assertEquals(0, Presets.previewed(SurfaceFamily.SAND, "depth", "none").maxSinkPixels);
        assertEquals(8, Presets.previewed(SurfaceFamily.GRASS, "depth", "deepest").maxSinkPixels);
        assertEquals(sand.stages, Presets.previewed(SurfaceFamily.SAND, "phases", "custom").stages);
    }

    /** A family missing from the remembered entries shows its shipped figures. */
    @Test
    void unrememberedIsShipped() {
        FamilySettings grass = FamilySettings.shipped(SurfaceFamily.GRASS);
        // The two figures of the axis come back joined by a comma and a space, in the order shown.
        assertEquals(grass.thresholdMin + ", " + grass.thresholdMax, Presets.unremembered("wear", SurfaceFamily.GRASS));
        assertEquals(grass.stages + ", " + grass.layersPerDepth, Presets.unremembered("phases", SurfaceFamily.GRASS));
    }
}
