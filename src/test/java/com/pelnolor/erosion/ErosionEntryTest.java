/*
 * Checks ErosionEntry, the wear record kept for one square. A hand-laid byte record is read with
 * read(ByteBuffer), checked through its getters and packState, and written back to identical
 * bytes. Entries made by the constructor start hidden and become visible only once setAppearance
 * gives them a stage. effectiveThreshold is checked against TrmtConfig's static reinforcement
 * settings, which the test sets and then restores.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class ErosionEntryTest {

    /** A record put down by hand: base, shown family, stage + 1, sink, light, ward, frozen, reinforcement. */
    private static ByteBuffer record(SurfaceFamily base, SurfaceFamily shown, int stagePlusOne, int sink, int light,
                                     int ward, boolean frozen, int reinforce) {
        // The record is two floats, an int and four bytes of paired nibbles. The first float reads
        // back as the wear, and the second is the threshold that effectiveThreshold scales. The
        // int 777 only has to survive the round trip.
        ByteBuffer out = ByteBuffer.allocate(ErosionEntry.BYTES).putFloat(2.5F).putFloat(6F).putInt(777)
                .put((byte) (base.ordinal() << 4 | shown.ordinal())).put((byte) (stagePlusOne << 4 | sink))
                .put((byte) (light << 4 | ward)).put((byte) ((frozen ? 0x80 : 0) | reinforce));
        // The flip lets read start at position 0; after the puts the position sits at the end, and
        // nothing would remain to read.
        out.flip();
        return out;
    }

    @Test
    void aFreshRecordShowsNothingUntilItReachesAStage() {
        ErosionEntry entry = new ErosionEntry(SurfaceFamily.GRASS, 4F, 100);
        // A constructed entry has no stage yet, so it is hidden and packs to 0, the value
        // ErosionState keeps for no wear, while getFamily still gives the base family.
        assertFalse(entry.isVisible());
        assertEquals(0, entry.packState());
        assertEquals(SurfaceFamily.GRASS, entry.getFamily());

        // setAppearance gives the shown family and stage, and with sink 3 the packed state is
        // exactly pack(DIRT, 2, 3).
        entry.setAppearance(SurfaceFamily.DIRT, 2, 6F);
        entry.setSink(3);
        assertTrue(entry.isVisible());
        assertEquals(ErosionState.pack(SurfaceFamily.DIRT, 2, 3), entry.packState());
    }

    @Test
    void everyPersistedFieldSurvivesItsBytes() {
        ByteBuffer laid = record(SurfaceFamily.SAND, SurfaceFamily.DIRT, 4, 5, 7, 2, true, 3);
        // The laid bytes are copied first so that the written record is compared with an array of
        // its own.
        byte[] bytes = laid.array().clone();
        ErosionEntry entry = ErosionEntry.read(laid);
        assertEquals(SurfaceFamily.DIRT, entry.getFamily());
        // The high nibble held 4 and the stage reads 3: the stage is stored plus one, so a stored
        // 0 means no stage, as the hidden case below relies on.
        assertEquals(3, entry.getStage());
        assertEquals(5, entry.getSink());
        assertEquals(2.5F, entry.getWear());
        assertEquals(7, entry.getLight());
        // A light of 7 is nonzero, so isLit holds.
        assertTrue(entry.isLit());
        assertEquals(2, entry.getWard());
        assertTrue(entry.isFrozen());
        assertEquals(3, entry.getReinforce());
        // packState carries the frozen bit and the reinforcement beside the shown family, stage
        // and sink.
        short state = entry.packState();
        assertTrue(ErosionState.frozenOf(state));
        assertEquals(3, ErosionState.reinforceOf(state));

        ByteBuffer again = ByteBuffer.allocate(ErosionEntry.BYTES);
        entry.write(again);
        // The bytes written back must match every byte laid, including the base family and the
        // int, which no getter exposes.
        assertArrayEquals(bytes, again.array());
    }

    @Test
    void aHiddenProtectedRecordPacksNoStageWithItsFlags() {
        ErosionEntry entry = ErosionEntry.read(record(SurfaceFamily.GRASS, SurfaceFamily.GRASS, 0, 0, 0, 0, true, 0));
        assertFalse(entry.isVisible());
        short state = entry.packState();
        // Hidden but frozen, the state is still nonzero, so the frozen flag is not lost along with
        // the stage; layerOf gives -1 for no stage.
        assertTrue(state != 0 && ErosionState.frozenOf(state));
        assertEquals(-1, ErosionState.layerOf(state));
    }

    @Test
    void reinforcementRaisesTheThresholdFelt() {
        // The reinforcement settings are static and shared, so they are saved here and put back in
        // finally, however the assertions end.
        boolean enabled = TrmtConfig.reinforceEnabled;
        double factor = TrmtConfig.reinforceWearFactor;
        try {
            TrmtConfig.reinforceEnabled = true;
            TrmtConfig.reinforceWearFactor = 0.25;
            ErosionEntry entry = ErosionEntry.read(record(SurfaceFamily.SAND, SurfaceFamily.SAND, 1, 0, 0, 0, false, 2));
            // With threshold 6, reinforcement 2 and factor 0.25, the expected 9 matches 6 × (1 + 2
            // × 0.25).
            assertEquals(9F, entry.effectiveThreshold(), 1e-5F);
            // With no reinforcement, the threshold given to the constructor is felt unchanged.
            assertEquals(6F, new ErosionEntry(SurfaceFamily.SAND, 6F, 0).effectiveThreshold());
        } finally {
            TrmtConfig.reinforceEnabled = enabled;
            TrmtConfig.reinforceWearFactor = factor;
        }
    }
}
