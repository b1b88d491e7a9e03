/*
 * Round-trips family, cover, holds and shape tables through SurfaceTableCodec.encode and decode,
 * and checks that decode throws IllegalArgumentException on bytes that are one short, one long, or
 * carry a sink cap out of range.
 */
package com.pelnolor.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SurfaceTableCodecTest {

    /**
     * Keys range from 0x10 up to 0x7ff0, and family numbers reach 15.
     */
    private static final Map<Integer, Integer> FAMILIES = Map.of(0x10, 0, 0x21, 7, 0x7ff0, 15);
    private static final Set<Integer> COVER = Set.of(0x21, 0x30);
    private static final Set<Integer> HOLDS = Set.of(0x30);
    /**
     * One shape of each kind: a slab with no cap and no boxes, and a boxes shape with cap 15 and
     * two boxes.
     */
    private static final Map<Integer, DataShape> SHAPES = Map.of(
            0x10, new DataShape(DataShape.SLAB, true, DataShape.NO_CAP, null),
            0x40, new DataShape(DataShape.BOXES, false, 15, new int[][] {{0, 0, 0, 16, 8, 16}, {0, 8, 0, 16, 16, 8}}));

    @Test
    void decodesToWhatWasEncoded() {
        SurfaceTableCodec.Table table = SurfaceTableCodec.decode(SurfaceTableCodec.encode(FAMILIES, COVER, HOLDS, SHAPES));
        assertEquals(FAMILIES, table.families);
        assertEquals(COVER, table.cover);
        assertEquals(HOLDS, table.holds);
        assertEquals(SHAPES, table.shapes);
    }

    @Test
    void refusesMalformedBytes() {
        byte[] good = SurfaceTableCodec.encode(FAMILIES, COVER, HOLDS, SHAPES);
        // Both a dropped last byte and one extra byte must fail, so decode has to use up exactly
        // the input it is given.
        assertThrows(IllegalArgumentException.class, () -> SurfaceTableCodec.decode(Arrays.copyOf(good, good.length - 1)));
        assertThrows(IllegalArgumentException.class, () -> SurfaceTableCodec.decode(Arrays.copyOf(good, good.length + 1)));
        byte[] badSink = good.clone();
        badSink[badSink.length - 14] = 16; // the boxes shape's sink cap, past the deepest
        assertThrows(IllegalArgumentException.class, () -> SurfaceTableCodec.decode(badSink));
    }
}
