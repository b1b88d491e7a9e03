/*
 * Packs a byte table together with chains into one byte array and unpacks it again. A chain is a
 * short list of SurfaceFamily ordinals, keyed by block number and cell. wrap walks the keys in
 * sorted order, gives each distinct chain one list index in first-seen order, and fills a
 * sixteen-cell row per block with those indexes. unwrap reads the same layout back, checking every
 * length, index and family and rejecting trailing bytes. fingerprint hashes the same content in
 * the same key order, so a caller can tell when the packing would change without building it.
 */
package com.pelnolor.surface;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table packed together with its chains.
 *
 * <p>The bytes:
 * <pre>
 *   int      table length
 *   bytes    the table
 *   uint16   lists
 *   lists    length, then that many family numbers
 *   uint16   blocks
 *   blocks   block number, then sixteen cell bytes: 255, or an index into the lists
 * </pre>
 * A key is a block number shifted left by four, with the cell in the low four bits.
 */
public final class ChainTable {

    /** A cell byte that names no chain. */
    private static final int NO_CHAIN = 0xFF;

    /** The most chains one table lists: a cell byte is 255 or an index, and 255 is none. */
    public static final int MOST_CHAINS = 255;

    /** The longest chain. */
    public static final int LONGEST_CHAIN = 15;

    private ChainTable() {
    }

    /**
     * A token that changes whenever their packing would; the table's own when there are no
     * chains.
     */
    public static long fingerprint(final long codes, final Map<Integer, int[]> chains) {
        // With no chains, the caller's own code comes back unchanged.
        if (chains == null || chains.isEmpty()) {
            return codes;
        }
        // Keys are mixed in sorted order, so the map's iteration order cannot change the result.
        // Each chain adds its key, its length and then its families.
        long hash = mix(codes, -4);
        final int[] columns = sorted(chains);
        hash = mix(hash, columns.length);
        for (final int column : columns) {
            final int[] chain = chains.get(column);
            hash = mix(hash, column);
            hash = mix(hash, chain.length);
            for (final int family : chain) {
                hash = mix(hash, family);
            }
        }
        // A hash that comes out as 0 is returned as 1, so with chains present the result is never
        // 0.
        return hash == 0L ? 1L : hash;
    }

    /** The bytes for all of these, in the order of the keys. */
    public static byte[] wrap(final byte[] table, final Map<Integer, int[]> chains) {
        // Chains are matched by their Arrays.toString text, so equal contents share one list
        // index. Indexes run from 0 upward in the order first met while walking the sorted keys.
        final LinkedHashMap<String, Integer> listIds = new LinkedHashMap<>();
        final List<int[]> lists = new ArrayList<>();
        final TreeMap<Integer, int[]> columns = new TreeMap<>();
        final Map<Integer, int[]> asked = chains == null ? Collections.emptyMap() : chains;
        for (final int column : sorted(asked)) {
            final int[] chain = asked.get(column);
            if (chain == null) {
                throw new IllegalArgumentException("no chain at key " + column);
            }
            // The key must be non-negative, and its block number must fit the unsigned 16-bit
            // field written below.
            if (column < 0 || (column >>> 4) > 65535) {
                throw new IllegalArgumentException("key out of range: " + column);
            }
            check(chain);
            final String key = java.util.Arrays.toString(chain);
            Integer id = listIds.get(key);
            if (id == null) {
                // 255 distinct lists use indexes 0 to 254, which leaves 255 free for NO_CHAIN.
                if (listIds.size() >= MOST_CHAINS) {
                    throw new IllegalArgumentException("more than 255 distinct chains");
                }
                id = listIds.size();
                listIds.put(key, id);
                lists.add(chain);
            }
            // Example: key 4661 is block 291 (4661 >>> 4) and cell 5 (4661 & 15), so the index
            // goes into cell 5 of block 291's row. Cells that no key names stay 255.
            int[] cells = columns.get(column >>> 4);
            if (cells == null) {
                cells = new int[16];
                Arrays.fill(cells, NO_CHAIN);
                columns.put(column >>> 4, cells);
            }
            cells[column & 15] = id;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int length = table.length;
        out.write((length >>> 24) & 0xFF);
        out.write((length >>> 16) & 0xFF);
        out.write((length >>> 8) & 0xFF);
        out.write(length & 0xFF);
        out.write(table, 0, table.length);
        writeShort(out, lists.size());
        for (final int[] chain : lists) {
            // check caps each chain at 15 families, so its length fits in one byte.
            out.write(chain.length);
            for (final int family : chain) {
                out.write(family);
            }
        }
        writeShort(out, columns.size());
        for (final Map.Entry<Integer, int[]> column : columns.entrySet()) {
            writeShort(out, column.getKey());
            for (final int cell : column.getValue()) {
                out.write(cell);
            }
        }
        // Example: a three-byte table and chain [2] at key 4661, with family 2 staged, give 4
        // length bytes, 3 table bytes, 00 01, 01 02, 00 01, 01 23, then sixteen cell bytes with
        // cell 5 set to 00: 31 bytes in all.
        return out.toByteArray();
    }

    /** The table and the chains in bytes like those. */
    public static Unwrapped unwrap(final byte[] bytes) {
        if (bytes == null || bytes.length < 4) {
            throw new IllegalArgumentException("no table before the chains");
        }
        // A one-element array serves as the read position shared with readByte and readShort.
        final int[] at = {0};
        final int length = (readByte(bytes, at) << 24) | (readByte(bytes, at) << 16)
            | (readByte(bytes, at) << 8) | readByte(bytes, at);
        // A length with its top bit set reads as negative and is rejected, as is one that runs
        // past the input.
        if (length < 0 || length > bytes.length - 4) {
            throw new IllegalArgumentException("a table longer than sent");
        }
        final byte[] table = Arrays.copyOfRange(bytes, 4, 4 + length);
        at[0] = 4 + length;
        final int count = readShort(bytes, at);
        if (count > MOST_CHAINS) {
            throw new IllegalArgumentException(count + " distinct chains");
        }
        final int[][] lists = new int[count][];
        for (int i = 0; i < count; i++) {
            final int size = readByte(bytes, at);
            if (size > LONGEST_CHAIN) {
                throw new IllegalArgumentException("a chain of " + size + " families");
            }
            lists[i] = new int[size];
            for (int j = 0; j < size; j++) {
                lists[i][j] = readByte(bytes, at);
            }
            check(lists[i]);
        }
        final Map<Integer, int[]> chains = new HashMap<>();
        final int columns = readShort(bytes, at);
        for (int c = 0; c < columns; c++) {
            final int column = readShort(bytes, at);
            for (int o = 0; o < 16; o++) {
                final int id = readByte(bytes, at);
                if (id == NO_CHAIN) {
                    continue;
                }
                // Only indexes 0 to count-1 name a list; any other value except 255 points past
                // them.
                if (id >= count) {
                    throw new IllegalArgumentException("a chain index past the chains sent");
                }
                // Each key gets its own copy, so keys that share a list never share an array.
                chains.put((column << 4) | o, lists[id].clone());
            }
        }
        // Every byte must be consumed; any byte left over fails the whole read.
        if (at[0] != bytes.length) {
            throw new IllegalArgumentException("trailing bytes after the chains");
        }
        return new Unwrapped(table, chains);
    }

    private static void check(final int[] chain) {
        if (chain.length > LONGEST_CHAIN) {
            throw new IllegalArgumentException("a chain of " + chain.length + " families");
        }
        final SurfaceFamily[] all = SurfaceFamily.values();
        for (final int family : chain) {
            // A family passes only if it is a SurfaceFamily ordinal whose staged field is true.
            if (family < 0 || family >= all.length || !all[family].staged) {
                throw new IllegalArgumentException("a chain names family " + family);
            }
        }
    }

    private static int[] sorted(final Map<Integer, int[]> chains) {
        final int[] out = new int[chains.size()];
        int i = 0;
        for (final Integer column : chains.keySet()) {
            out[i++] = column;
        }
        Arrays.sort(out);
        return out;
    }

    /** FNV-1a over the value's four bytes, low byte first. */
    private static long mix(long hash, final int value) {
        // Each of the value's four bytes is xored in and then multiplied by 0x100000001b3. The
        // starting hash is whatever the caller passes in.
        for (int shift = 0; shift < 32; shift += 8) {
            hash ^= (value >>> shift) & 0xFF;
            hash *= 0x100000001b3L;
        }
        return hash;
    }

    /** A table and the chains of every key that has one. */
    public static final class Unwrapped {

        public final byte[] table;
        public final Map<Integer, int[]> chains;

        Unwrapped(final byte[] table, final Map<Integer, int[]> chains) {
            this.table = table;
            // The map is wrapped read-only; the arrays inside it are the copies made in unwrap.
            this.chains = Collections.unmodifiableMap(chains);
        }
    }

    /**
     * Writes only the low 16 bits, high byte first.
     */
    private static void writeShort(final ByteArrayOutputStream out, final int value) {
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    private static int readShort(final byte[] bytes, final int[] at) {
        return (readByte(bytes, at) << 8) | readByte(bytes, at);
    }

    private static int readByte(final byte[] bytes, final int[] at) {
        // Reading past the end throws, so input cut short at any point fails with this one
        // message.
        if (at[0] >= bytes.length) {
            throw new IllegalArgumentException("chains end part way through");
        }
        return bytes[at[0]++] & 0xFF;
    }
}
