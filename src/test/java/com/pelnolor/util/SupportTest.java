package com.pelnolor.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class SupportTest {

    @Test
    void cutSplitsAroundPlacesOrFallsBack() {
        assertArrayEquals(new String[] {"Build ", " is early"}, Support.cut("Build %s is early", "Snapshot build %s", 1));
        assertArrayEquals(new String[] {"Snapshot build ", ""}, Support.cut("pelnolor.snapshot.headline", "Snapshot build %s", 1));
        assertArrayEquals(new String[] {"Snapshot build ", ""}, Support.cut("%s and %s", "Snapshot build %s", 1));
    }
}
