package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RecordReadoutTest {

    @Test
    void progressIsWearOverThresholdHeldToOne() {
        assertEquals(0.25F, RecordReadout.progress(1F, 4F));
        assertEquals(1F, RecordReadout.progress(9F, 4F), "wear carried past the threshold");
        assertEquals(0F, RecordReadout.progress(-1F, 4F));
        assertEquals(0F, RecordReadout.progress(2F, 0F));
        assertEquals(0F, RecordReadout.progress(2F, Float.NaN));
    }
}
