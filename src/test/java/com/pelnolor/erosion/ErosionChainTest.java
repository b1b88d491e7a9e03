/*
 * Checks ErosionChain, which lays out each surface family's wear as an array of states packed from
 * family, stage and sink, built from the live family settings. The tests cover lookups by index
 * and back, grass wearing through into dirt and then sinking, the general switches that cut a
 * chain short, and Faithful Mode swapping in its own chains. Each test loads a shipped config
 * first and switches Faithful Mode off afterwards, since both are static and would otherwise carry
 * into the next test.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.config.FamilySettings;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.original.FaithfulChains;
import com.pelnolor.surface.SurfaceFamily;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErosionChainTest {

    @TempDir
    Path dir;

    @BeforeEach
    void shippedSettings() {
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
    }

    @AfterEach
    void faithfulOff() {
        FaithfulChains.switchTo(false);
    }

    /**
     * Sets a general setting on the raw config; the chain reads it at once, without a save or
     * load.
     */
    private static void general(String key, String value) {
        TrmtConfig.raw().getCategory("general").get(key).set(value);
    }

    @Test
    void everyIndexReadsBackTheSameWay() {
        for (SurfaceFamily base : SurfaceFamily.values()) {
            short[] states = ErosionChain.forBase(base);
            assertEquals(states.length, ErosionChain.length(base));
            assertEquals(base.staged, states.length > 0, base.key());
            for (int i = 0; i < states.length; i++) {
                SurfaceFamily family = ErosionChain.familyAt(base, i);
                int stage = ErosionChain.stageAt(base, i);
                int sink = ErosionChain.sinkAt(base, i);
                assertEquals(states[i], ErosionState.pack(family, stage, sink));
                // indexOf must invert familyAt, stageAt and sinkAt for every index, so no two
                // indices in a chain may hold the same state.
                assertEquals(i, ErosionChain.indexOf(base, family, stage, sink), base.key() + " " + i);
            }
            // Past the end the family is null, and before the start the stage is -1.
            assertNull(ErosionChain.familyAt(base, states.length));
            assertEquals(-1, ErosionChain.stageAt(base, -1));
        }
        assertEquals(0, ErosionChain.length(null));
        assertNull(ErosionChain.of(null).base);
        // Stage 40 is more than a state holds, so no index matches and indexOf gives -1.
        assertEquals(-1, ErosionChain.indexOf(SurfaceFamily.GRASS, SurfaceFamily.GRASS, 40, 0), "past what a state holds");
    }

    @Test
    void grassWearsItsStagesThenDirtsThenSinksInDirtsLayers() {
        FamilySettings grass = TrmtConfig.family(SurfaceFamily.GRASS);
        FamilySettings dirt = TrmtConfig.family(SurfaceFamily.DIRT);
        short[] chain = ErosionChain.forBase(SurfaceFamily.GRASS);
        // For example, with grass at 3 stages and dirt at 4, the flat part runs through index 6
        // and the sinking layers start at 7.
        int flat = grass.stages + dirt.stages;
        assertEquals(flat + dirt.layersPerDepth, chain.length);
        assertEquals(ErosionState.pack(SurfaceFamily.GRASS, 0, 0), chain[0]);
        assertEquals(ErosionState.pack(SurfaceFamily.DIRT, 0, 0), chain[grass.stages]);
        assertEquals(flat - 1, ErosionChain.lastFlatIndex(SurfaceFamily.GRASS));
        for (int i = flat; i < chain.length; i++) {
            assertEquals(SurfaceFamily.DIRT, ErosionState.familyOf(chain[i]));
            assertTrue(ErosionState.sinkOf(chain[i]) > ErosionState.sinkOf(chain[i - 1]), "each layer deeper");
        }
        // The deepest layer sinks exactly dirt's maxSinkPixels, and with every switch on,
        // cappedLength equals the full length.
        assertEquals(dirt.maxSinkPixels, ErosionState.sinkOf(chain[chain.length - 1]));
        assertEquals(chain.length, ErosionChain.of(SurfaceFamily.GRASS).cappedLength());
    }

    @Test
    void theGeneralSwitchesCutTheChain() {
        // With grassWearsThroughToDirt off, grass's chain ends on a grass state.
        general("grassWearsThroughToDirt", "false");
        assertEquals(SurfaceFamily.GRASS, ErosionChain.familyAt(SurfaceFamily.GRASS,
                ErosionChain.length(SurfaceFamily.GRASS) - 1), "grass no longer goes on as dirt");
        // With physicalDecay off, a chain is capped just past its last flat index, so length still
        // counts the sinking layers while cappedLength drops them.
        general("physicalDecay", "off");
        ErosionChain.Chain sand = ErosionChain.of(SurfaceFamily.SAND);
        assertEquals(ErosionChain.lastFlatIndex(SurfaceFamily.SAND) + 1, sand.cappedLength());
        assertTrue(sand.cappedLength() < sand.length(), "nothing sinks");
    }

    @Test
    void faithfulModeRunsItsOwnChainsAndKeepsThePlayersForTheRest() {
        FamilySettings gravel = TrmtConfig.family(SurfaceFamily.GRAVEL);
        // Gravel is set to wear through to dirt, so a later change to dirt's stages would show up
        // in gravel's chain length.
        gravel.wearsThroughTo = new String[]{"dirt"};
        short[] ownGravel = ErosionChain.forBase(SurfaceFamily.GRAVEL);
        // keepOwn comes before switching on, and with it gravel keeps the chain built from the
        // player's settings even after dirt's stages change.
        ErosionChain.keepOwn();
        FaithfulChains.switchTo(true);
        // Faithful Mode writes its numbers over dirt, which gravel wears through to.
        TrmtConfig.family(SurfaceFamily.DIRT).stages = 9;

        assertArrayEquals(FaithfulChains.chain(SurfaceFamily.GRASS), ErosionChain.forBase(SurfaceFamily.GRASS));
        assertArrayEquals(ownGravel, ErosionChain.forBase(SurfaceFamily.GRAVEL));
        FaithfulChains.switchTo(false);
        // Switched off, gravel is rebuilt from the live settings, so its length moves by 9 minus
        // dirt's shipped stages; if dirt ships 4, that adds 5.
        assertEquals(ownGravel.length + 9 - FamilySettings.shipped(SurfaceFamily.DIRT).stages,
                ErosionChain.length(SurfaceFamily.GRAVEL), "off, the live settings answer again");
    }
}
