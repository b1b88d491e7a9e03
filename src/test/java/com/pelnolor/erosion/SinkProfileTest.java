/*
 * Checks SinkProfile's two depths: how deep a worn square looks (shown) and how deep it collides.
 * Both depend on the surface family, the block shape and the physicalDecay setting.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceShape;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SinkProfileTest {

    @Test
    void depthFollowsFamilyAndShape(@TempDir Path dir) {
        // Each case loads from a fresh temp folder, so it starts from the default settings,
        // whatever the other case changed.
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        assertEquals(6, SinkProfile.shown(SurfaceFamily.SAND, 6));
        // A sink of 40 is held to 15.
        assertEquals(15, SinkProfile.shown(SurfaceFamily.SNOW, 40), "a pixel of the block stays");
        assertEquals(0, SinkProfile.shown(SurfaceFamily.LEAVES, 6), "leaves and plants never sink");
        assertEquals(0, SinkProfile.shown(null, 6));
        // In a slab, a sink of 5 shows as 3.
        assertEquals(3, SinkProfile.shown(SurfaceFamily.SAND, 5, SurfaceShape.SLAB), "half as deep in a half block");
        // In a stair, a sink of 15 collides as 7; on the next line a BOXES shape keeps the full 6.
        assertEquals(7, SinkProfile.collides(SurfaceFamily.SAND, 15, SurfaceShape.STAIR));
        assertEquals(6, SinkProfile.collides(SurfaceFamily.SAND, 6, SurfaceShape.BOXES));
    }

    @Test
    void physicalDecayDecidesWhatSinks(@TempDir Path dir) {
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        // physicalDecay is changed through the raw config and read at once: visual keeps the shown
        // depth but collides at 0, and off shows nothing.
        TrmtConfig.raw().getCategory("general").get("physicalDecay").set("visual");
        assertEquals(4, SinkProfile.shown(SurfaceFamily.DIRT, 4, SurfaceShape.FULL));
        assertEquals(0, SinkProfile.collides(SurfaceFamily.DIRT, 4, SurfaceShape.FULL), "visual only looks sunk");
        TrmtConfig.raw().getCategory("general").get("physicalDecay").set("off");
        assertEquals(0, SinkProfile.shown(SurfaceFamily.DIRT, 4, SurfaceShape.FULL));
    }
}
