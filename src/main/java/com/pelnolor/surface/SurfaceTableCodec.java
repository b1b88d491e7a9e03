package com.pelnolor.surface;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Packs a surface map: families, covers, the covers that hold, and data shapes, each by an int key.
 *
 * <h2>The bytes</h2>
 * <pre>
 * INT32   family count, then for each: INT32 key, UINT8 family number
 * INT32   cover count, then each key as an INT32
 * INT32   holding count, then each key as an INT32
 * INT32   shape count, then for each: INT32 key, UINT8 kind, UINT8 sinks (0 or 1),
 *         INT8 deepest sink in pixels (-1 for no cap), UINT8 box count, six UINT8 for each box
 * </pre>
 * Keys go out in ascending order, so the same map always packs to the same bytes.
 */
public final class SurfaceTableCodec {

    /**
     * Only static helpers; never instantiated.
     */
    private SurfaceTableCodec() {}

    /** What {@link #decode} reads back. */
    public static final class Table {
        public final Map<Integer, Integer> families;
        public final Set<Integer> cover;
        public final Set<Integer> holds;
        public final Map<Integer, DataShape> shapes;

        Table(Map<Integer, Integer> families, Set<Integer> cover, Set<Integer> holds, Map<Integer, DataShape> shapes) {
            this.families = Collections.unmodifiableMap(families);
            this.cover = Collections.unmodifiableSet(cover);
            this.holds = Collections.unmodifiableSet(holds);
            this.shapes = Collections.unmodifiableMap(shapes);
        }
    }

    /**
     * The bytes for a map.
     *
     * @throws IllegalArgumentException when a family number does not fit in a byte
     */
    public static byte[] encode(Map<Integer, Integer> families, Set<Integer> cover, Set<Integer> holds,
            Map<Integer, DataShape> shapes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, families.size());
        for (Map.Entry<Integer, Integer> each : new TreeMap<>(families).entrySet()) {
            int family = each.getValue();
            if (family < 0 || family > 0xff) {
                throw new IllegalArgumentException("family number out of range: " + family);
            }
            writeInt(out, each.getKey());
            out.write(family);
        }
        writeKeys(out, cover);
        writeKeys(out, holds);
        writeInt(out, shapes.size());
        for (Map.Entry<Integer, DataShape> each : new TreeMap<>(shapes).entrySet()) {
            DataShape shape = each.getValue();
            writeInt(out, each.getKey());
            out.write(shape.kind);
            out.write(shape.sinks ? 1 : 0);
            // -1 goes out as FF and reads back signed.
            out.write(shape.maxSinkPixels & 0xff);
            out.write(shape.boxCount());
            for (int b = 0; b < shape.boxCount(); b++) {
                for (int n : shape.box(b)) out.write(n);
            }
        }
        return out.toByteArray();
    }

    /**
     * What {@link #encode} wrote, read back.
     *
     * @throws IllegalArgumentException when the bytes end early, run on, list keys out of order or
     *             hold a shape {@link DataShape} refuses
     */
    public static Table decode(byte[] bytes) {
        if (bytes == null) throw new IllegalArgumentException("no surface map");
        int[] at = {0};
        Map<Integer, Integer> families = new HashMap<>();
        int count = count(bytes, at, 5);
        for (int i = 0, last = 0; i < count; i++) {
            last = key(bytes, at, i, last);
            families.put(last, readByte(bytes, at));
        }
        Set<Integer> cover = readKeys(bytes, at);
        Set<Integer> holds = readKeys(bytes, at);
        Map<Integer, DataShape> shapes = new HashMap<>();
        count = count(bytes, at, 8);
        for (int i = 0, last = 0; i < count; i++) {
            last = key(bytes, at, i, last);
            int kind = readByte(bytes, at);
            int sinks = readByte(bytes, at);
            if (sinks > 1) throw new IllegalArgumentException("a sink flag of " + sinks);
            int cap = (byte) readByte(bytes, at);
            int[][] boxes = new int[readByte(bytes, at)][6];
            for (int[] box : boxes) {
                for (int n = 0; n < 6; n++) box[n] = readByte(bytes, at);
            }
            // The shape checks its own numbers and refuses what no shape could be.
            shapes.put(last, new DataShape(kind, sinks == 1, cap, boxes));
        }
        if (at[0] != bytes.length) throw new IllegalArgumentException("trailing bytes after the surface map");
        return new Table(families, cover, holds, shapes);
    }

    private static void writeKeys(ByteArrayOutputStream out, Set<Integer> keys) {
        writeInt(out, keys.size());
        for (int key : new TreeSet<>(keys)) writeInt(out, key);
    }

    private static Set<Integer> readKeys(byte[] bytes, int[] at) {
        Set<Integer> out = new HashSet<>();
        int count = count(bytes, at, 4);
        for (int i = 0, last = 0; i < count; i++) {
            last = key(bytes, at, i, last);
            out.add(last);
        }
        return out;
    }

    /** A count, which must fit in the bytes left at the least size of each entry. */
    private static int count(byte[] bytes, int[] at, int leastEach) {
        int count = readInt(bytes, at);
        if (count < 0 || count > (bytes.length - at[0]) / leastEach) {
            throw new IllegalArgumentException(count + " entries in a surface map of " + bytes.length + " bytes");
        }
        return count;
    }

    /** The next key, which must be above the last one: keys go out sorted and never twice. */
    private static int key(byte[] bytes, int[] at, int index, int last) {
        int key = readInt(bytes, at);
        if (index > 0 && key <= last) throw new IllegalArgumentException("surface map keys out of order");
        return key;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((value >>> shift) & 0xff);
        }
    }

    private static int readInt(byte[] bytes, int[] at) {
        return (readByte(bytes, at) << 24) | (readByte(bytes, at) << 16) | (readByte(bytes, at) << 8) | readByte(bytes, at);
    }

    private static int readByte(byte[] bytes, int[] at) {
        if (at[0] >= bytes.length) {
            throw new IllegalArgumentException("the surface map ends part way through");
        }
        return bytes[at[0]++] & 0xff;
    }
}
