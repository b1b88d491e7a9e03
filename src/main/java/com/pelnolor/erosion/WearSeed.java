package com.pelnolor.erosion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads wear back out of an Anvil region file.
 *
 * <p>It goes one chunk at a time and walks each chunk's NBT in one pass, keeping only the blob
 * under the key asked for and the chunk's {@code LastUpdate} stamp.
 */
public final class WearSeed {

    private static final int SECTOR = 4096;

    private WearSeed() {}

    /** One chunk's wear, read out of a region file. */
    public static final class Found {

        public final int index;          // the chunk's cell in the region: x | z << 5
        public final long savedAt;       // the chunk's LastUpdate stamp
        public final byte[] blob;        // what the key held, or null when it held nothing

        Found(int index, long savedAt, byte[] blob) {
            this.index = index;
            this.savedAt = savedAt;
            this.blob = blob;
        }
    }

    /**
     * The chunks in the file that hold wear under the key. A damaged chunk is skipped; a file too
     * short to be a region gives nothing.
     */
    public static List<Found> read(byte[] region, String key) {
        return chunks(region, key, false);
    }

    /**
     * Every chunk in the file with a {@code LastUpdate} stamp, with whatever the key holds, wear
     * or not.
     */
    public static List<Found> readAll(byte[] region, String key) {
        return chunks(region, key, true);
    }

    private static List<Found> chunks(byte[] region, String key, boolean all) {
        List<Found> out = new ArrayList<>();
        // Two sectors of header, chunk locations then timestamps, come before any chunk.
        if (region == null || region.length < 2 * SECTOR) return out;

        for (int index = 0; index < 32 * 32; index++) {
            // Each 4-byte location holds the sector offset in its top three bytes and the sector
            // count in the low one; 0 means no chunk. 0x00000201 starts at sector 2, byte 8192.
            int entry = intAt(region, index * 4);
            if (entry == 0) continue;
            // An offset past the end of the file is skipped before multiplying, so it cannot wrap.
            if ((entry >>> 8) > region.length / SECTOR) continue;
            int start = (entry >>> 8) * SECTOR;
            // Room for the 4-byte length and the kind byte.
            if (start + 5 > region.length) continue;
            int length = intAt(region, start);
            int kind = region[start + 4];
            // The length counts the kind byte, so the packed data is length - 1 bytes starting at
            // start + 5.
            if (length <= 1 || start + 4 + length > region.length) continue;

            // RuntimeExceptions are caught as well, since damaged NBT can throw one, a negative
            // array length for instance.
            try {
                byte[] nbt = inflate(region, start + 5, length - 1, kind);
                // Null means a kind not handled, skipped like a damaged chunk.
                if (nbt == null) continue;
                Found found = skim(nbt, key, index, all);
                if (found != null) out.add(found);
            } catch (IOException | RuntimeException ignored) {
                // a chunk that cannot be read is skipped
            }
        }
        return out;
    }

    private static int intAt(byte[] bytes, int at) {
        return ((bytes[at] & 0xff) << 24) | ((bytes[at + 1] & 0xff) << 16)
                | ((bytes[at + 2] & 0xff) << 8) | (bytes[at + 3] & 0xff);
    }

    /** A chunk's bytes, unpacked: gzip (1), zlib (2) or none (3); null for any other kind. */
    private static byte[] inflate(byte[] bytes, int from, int length, int kind) throws IOException {
        InputStream in;
        // The kind codes are the ones Anvil region files use.
        if (kind == 1) in = new GZIPInputStream(new ByteArrayInputStream(bytes, from, length));
        else if (kind == 2) in = new InflaterInputStream(new ByteArrayInputStream(bytes, from, length));
        else if (kind == 3) in = new ByteArrayInputStream(bytes, from, length);
        else return null;

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int got = in.read(chunk); got >= 0; got = in.read(chunk)) out.write(chunk, 0, got);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A chunk's NBT, read one tag at a time, keeping only the blob under the key and the
     * {@code LastUpdate} stamp, at the top level or inside {@code Level}. Null when there is no
     * stamp, or, unless {@code all}, no wear.
     */
    static Found skim(byte[] nbt, String key, int index, boolean all) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(nbt));
        if (in.readByte() != 10) return null;   // the root is a compound
        in.readUTF();                           // whose name is not needed

        byte[] blob = null;
        // MIN_VALUE marks no stamp found, so a stamp of exactly that value reads as none.
        long savedAt = Long.MIN_VALUE;

        for (;;) {
            int type = in.readByte();
            if (type == 0) break;               // the root compound ended
            String name = in.readUTF();

            // The key is looked for only at the top level; inside Level only the stamp is read.
            if (type == 7 && key.equals(name)) {
                // A negative length throws NegativeArraySizeException, which chunks catches.
                blob = new byte[in.readInt()];
                in.readFully(blob);
            } else if (type == 4 && "LastUpdate".equals(name)) {
                savedAt = in.readLong();
            } else if (type == 10 && "Level".equals(name)) {
                // chunks that keep their data inside Level keep the stamp there too
                long inLevel = levelStamp(in);
                // Of a top-level stamp and one in Level, whichever comes later in the data wins.
                if (inLevel != Long.MIN_VALUE) savedAt = inLevel;
            } else {
                skip(in, type);
            }
        }

        if (savedAt == Long.MIN_VALUE) return null;
        // With all, a stamped chunk is kept even with a null or empty blob.
        if (all || (blob != null && blob.length != 0)) return new Found(index, savedAt, blob);
        return null;
    }

    private static long levelStamp(DataInputStream in) throws IOException {
        long stamp = Long.MIN_VALUE;
        for (;;) {
            int type = in.readByte();
            if (type == 0) return stamp;
            String name = in.readUTF();
            if (type == 4 && "LastUpdate".equals(name)) stamp = in.readLong();
            else skip(in, type);
        }
    }

    private static void skip(DataInputStream in, int type) throws IOException {
        switch (type) {
            // Tag sizes: byte 1, short 2, int and float 4, long and double 8; arrays and strings
            // carry their length first.
            case 1 -> skipBytes(in, 1);
            case 2 -> skipBytes(in, 2);
            case 3, 5 -> skipBytes(in, 4);
            case 4, 6 -> skipBytes(in, 8);
            case 7 -> skipBytes(in, in.readInt());
            case 8 -> skipBytes(in, in.readUnsignedShort());
            // Widened to long before multiplying, so a large count cannot overflow into a wrong
            // length.
            case 11 -> skipBytes(in, 4L * in.readInt());
            case 12 -> skipBytes(in, 8L * in.readInt());
            case 9 -> {
                int inner = in.readByte();
                // A zero or negative count skips nothing; a list of end tags with a positive count
                // throws below.
                for (int n = in.readInt(); n > 0; n--) skip(in, inner);
            }
            case 10 -> {
                for (int inner = in.readByte(); inner != 0; inner = in.readByte()) {
                    in.readUTF();
                    skip(in, inner);
                }
            }
            // the tag kinds end at 12; anything else is not NBT
            default -> throw new IOException("no NBT tag of kind " + type);
        }
    }

    /** Skips a declared length, refusing a negative one and failing at the end of the data. */
    private static void skipBytes(DataInputStream in, long count) throws IOException {
        if (count < 0) throw new IOException("a negative length");
        while (count > 0) {
            // skipBytes may skip fewer than asked, hence the loop; 0 means the data ran out.
            int skipped = in.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
            if (skipped <= 0) throw new EOFException();
            count -= skipped;
        }
    }
}
