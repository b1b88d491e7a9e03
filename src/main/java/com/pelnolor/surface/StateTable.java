package com.pelnolor.surface;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Wraps a surface map's table together with rows for individual block states.
 *
 * <h2>The wire format</h2>
 * <pre>
 * INT32   MARK                       -1
 * INT32   table length
 * BYTES   table                      the surface map, unread
 * INT32   row count
 * VARINT  one step for each row      a row's state id, counted from the previous one
 * BYTES   chain table                the rows' data and chains
 * </pre>
 *
 * <p>Bytes that do not start with {@link #MARK} are taken as a bare table with no rows.
 */
public final class StateTable {

    /** The most block states a table may set apart. */
    public static final int MOST_ROWS = 1 << 16;

    /** Leads a wrapped table. */
    private static final int MARK = -1;

    /**
     * Only static helpers; never instantiated.
     */
    private StateTable() {}

    /** One block state's row. */
    public static final class Row {
        /** {@code null} where no family was set. */
        public final SurfaceFamily family;
        public final boolean cover;
        public final boolean holds;
        public final DataShape shape;
        /** {@code null} where there is no chain. */
        public final SurfaceFamily[] chain;
        public final float resistance;
        public final String[] repairWith;

        public Row(SurfaceFamily family, boolean cover, boolean holds, DataShape shape, SurfaceFamily[] chain,
                float resistance, String[] repairWith) {
            this.family = family;
            this.cover = cover;
            this.holds = holds;
            this.shape = shape;
            this.chain = chain;
            this.resistance = resistance;
            this.repairWith = repairWith;
        }
    }

    /** What {@link #unwrap} reads a wrap back into. */
    public static final class Unwrapped {
        /** The surface map, as it was handed in. */
        public final byte[] table;
        /** Its rows by state id, or empty when the bytes were not wrapped. */
        public final Map<Integer, Row> rows;

        /**
         * The rows map is wrapped, not copied, so later changes to it show through; the table
         * array is kept as given.
         */
        Unwrapped(byte[] table, Map<Integer, Row> rows) {
            this.table = table;
            this.rows = Collections.unmodifiableMap(rows);
        }
    }

    /**
     * A hash of the table's fingerprint and its rows; the table's fingerprint itself when there are no rows.
     */
    public static long fingerprint(long table, Map<Integer, Row> rows) {
        if (rows == null || rows.isEmpty()) return table;
        // The table fingerprint leads after a fixed seed; each row then adds its id and fields in
        // a fixed order, so swapping two fields changes the hash.
        long hash = mix(table, 0xfffffffb);
        // Rows are mixed in ascending state id, so the hash does not depend on the map's iteration
        // order.
        int[] states = sorted(rows);
        hash = mix(hash, states.length);
        for (int state : states) {
            Row r = rows.get(state);
            hash = mix(hash, state);
            // -1 stands for a missing family, apart from every ordinal, which is never negative.
            hash = mix(hash, r.family == null ? -1 : r.family.ordinal());
            hash = mix(hash, (r.cover ? 1 : 0) | (r.holds ? 2 : 0));
            // -1 for no chain and 0 for an empty chain hash apart; the length also keeps one long
            // chain from matching two short ones.
            hash = mix(hash, r.chain == null ? -1 : r.chain.length);
            if (r.chain != null) for (SurfaceFamily f : r.chain) hash = mix(hash, f.ordinal());
            DataShape s = r.shape;
            if (s == null) {
                hash = mix(hash, -1);
            } else {
                hash = mix(hash, s.kind);
                hash = mix(hash, s.sinks ? 1 : 0);
                hash = mix(hash, s.maxSinkPixels);
                hash = mix(hash, s.boxCount());
                // The box count goes in before the boxes for the same reason.
                for (int b = 0; b < s.boxCount(); b++) for (int n : s.box(b)) hash = mix(hash, n);
            }
        }
        // A hash with rows is never 0; a result of 0 is moved to 1.
        return hash == 0L ? 1L : hash;
    }

    /**
     * The surface map wrapped with its rows, or the table itself when there are no rows.
     *
     * @throws IllegalArgumentException
     *             when there are more than {@link #MOST_ROWS} rows or a state id is negative
     */
    public static byte[] wrap(byte[] table, Map<Integer, Row> rows) {
        // No rows means the bare table goes out, with no mark.
        if (rows == null || rows.isEmpty()) return table;
        if (rows.size() > MOST_ROWS) {
            throw new IllegalArgumentException(rows.size() + " block states set apart");
        }
        // Ordered by state id, as the steps need.
        int[] states = sorted(rows);
        Map<Integer, Integer> families = new HashMap<>();
        Set<Integer> cover = new HashSet<>();
        Set<Integer> holds = new HashSet<>();
        Map<Integer, DataShape> shapes = new HashMap<>();
        Map<Integer, int[]> chains = new HashMap<>();
        // The codec and chain table are keyed by position in id order, 0 to count-1, not by state
        // id; unwrap maps positions back through the same order.
        for (int at = 0; at < states.length; at++) {
            Row r = rows.get(states[at]);
            Integer place = at;
            if (r.family != null) families.put(place, r.family.ordinal());
            if (r.cover) cover.add(place);
            if (r.holds) holds.add(place);
            if (r.shape != null) shapes.put(place, r.shape);
            if (r.chain != null) {
                int[] ordinals = new int[r.chain.length];
                for (int i = 0; i < ordinals.length; i++) ordinals[i] = r.chain[i].ordinal();
                chains.put(place, ordinals);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, MARK);
        writeInt(out, table.length);
        out.write(table, 0, table.length);
        writeInt(out, states.length);
        // Each step is the gap from the previous id, starting from 0: ids 5, 9 and 300 go out as
        // steps 5, 4 and 291.
        int last = 0;
        for (int state : states) {
            // Steps are counted up from zero, so a negative id cannot be written.
            if (state < 0) throw new IllegalArgumentException("state id out of range: " + state);
            writeStep(out, state - last);
            last = state;
        }
        // Row data follows the steps and runs to the end of the bytes; unwrap hands everything
        // left to ChainTable.
        byte[] laid = ChainTable.wrap(SurfaceTableCodec.encode(families, cover, holds, shapes), chains);
        out.write(laid, 0, laid.length);
        return out.toByteArray();
    }

    /** What {@link #wrap} wrote, read out again, or the bytes themselves with no rows when they were not wrapped. */
    public static Unwrapped unwrap(byte[] bytes) {
        Map<Integer, Row> rows = new HashMap<>();
        // Under four bytes there is no room for the mark, so the bytes are taken as a bare table.
        if (bytes == null || bytes.length < 4) return new Unwrapped(bytes, rows);
        int[] at = new int[] { 0 };
        if (readInt(bytes, at) != MARK) return new Unwrapped(bytes, rows);
        int length = readInt(bytes, at);
        // The length must fit in what is left after the header, or the copy would run past the
        // end.
        if (length < 0 || length > bytes.length - at[0]) {
            throw new IllegalArgumentException("a table longer than sent");
        }
        byte[] table = Arrays.copyOfRange(bytes, at[0], at[0] + length);
        at[0] += length;
        int count = readInt(bytes, at);
        // A count of 0 is rejected, since wrap never writes a mark without rows.
        if (count <= 0 || count > MOST_ROWS) {
            throw new IllegalArgumentException(count + " block states set apart");
        }
        int[] states = new int[count];
        int last = 0;
        for (int i = 0; i < count; i++) {
            // The sum can overflow to a negative value on bad input; the check below rejects it.
            last += readStep(bytes, at);
            // State ids must be non-negative and strictly increasing.
            if (last < 0 || i > 0 && last <= states[i - 1]) {
                throw new IllegalArgumentException("state ids out of order");
            }
            states[i] = last;
        }
        ChainTable.Unwrapped laid = ChainTable.unwrap(Arrays.copyOfRange(bytes, at[0], bytes.length));
        SurfaceTableCodec.Table decoded = SurfaceTableCodec.decode(laid.table);
        // Families travel as ordinals, so reordering SurfaceFamily changes what stored bytes and
        // fingerprints mean.
        SurfaceFamily[] all = SurfaceFamily.values();
        for (int i = 0; i < count; i++) {
            Integer place = i;
            Integer ordinal = decoded.families.get(place);
            if (ordinal != null && (ordinal < 0 || ordinal >= all.length)) {
                throw new IllegalArgumentException("a row names family " + ordinal);
            }
            int[] ordinals = laid.chains.get(place);
            SurfaceFamily[] chain = null;
            if (ordinals != null) {
                chain = new SurfaceFamily[ordinals.length];
                for (int n = 0; n < ordinals.length; n++) {
                    if (ordinals[n] < 0 || ordinals[n] >= all.length) {
                        throw new IllegalArgumentException("a chain names family " + ordinals[n]);
                    }
                    chain[n] = all[ordinals[n]];
                }
            }
            // Resistance and the repair list are not written, so every read row comes back with 1
            // and an empty list; they also do not enter the fingerprint.
            rows.put(states[i], new Row(
                    ordinal == null ? null : all[ordinal],
                    decoded.cover.contains(place), decoded.holds.contains(place),
                    decoded.shapes.get(place), chain, 1f, new String[0]));
        }
        return new Unwrapped(table, rows);
    }

    private static int[] sorted(Map<Integer, Row> rows) {
        // TreeMap orders the Integer keys ascending; a null key throws.
        TreeMap<Integer, Row> ordered = new TreeMap<>(rows);
        int[] out = new int[ordered.size()];
        int i = 0;
        for (int state : ordered.keySet()) out[i++] = state;
        return out;
    }

    // FNV-1a style mixing of the value's four bytes, low byte first. Not a security boundary.
    private static long mix(long hash, int value) {
        for (int shift = 0; shift < 32; shift += 8) {
            hash ^= (value >>> shift) & 0xff;
            hash *= 0x100000001b3L;
        }
        return hash;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // Big-endian: -1 goes out as FF FF FF FF.
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((value >>> shift) & 0xff);
        }
    }

    private static void writeStep(ByteArrayOutputStream out, int value) {
        int left = value;
        // Seven bits at a time, low group first, high bit set while more follow: 300 goes out as
        // AC 02.
        while ((left & ~0x7f) != 0) {
            out.write((left & 0x7f) | 0x80);
            left >>>= 7;
        }
        out.write(left);
    }

    private static int readByte(byte[] bytes, int[] at) {
        if (at[0] >= bytes.length) {
            throw new IllegalArgumentException("rows end part way through");
        }
        // Masked so each byte reads as 0 to 255.
        return bytes[at[0]++] & 0xff;
    }

    private static int readInt(byte[] bytes, int[] at) {
        // Java evaluates the operands left to right, so the four bytes are read in order, high
        // byte first.
        return (readByte(bytes, at) << 24) | (readByte(bytes, at) << 16) | (readByte(bytes, at) << 8) | readByte(bytes, at);
    }

    private static int readStep(byte[] bytes, int[] at) {
        int value = 0;
        // At most five bytes are read; bits shifted past 31 are dropped, and a fifth byte still
        // marked to continue throws.
        for (int shift = 0; shift < 35; shift += 7) {
            int next = readByte(bytes, at);
            value |= (next & 0x7f) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("a state id runs on");
    }
}
