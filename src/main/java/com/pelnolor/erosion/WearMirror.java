package com.pelnolor.erosion;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * A region of wear, written down as itself.
 *
 * <p>A mirror file is not a world format: it holds which chunks of a region have records, when
 * each was last saved, and the wear blobs themselves, followed by a CRC32 of everything before it.
 *
 * <p>A file is written whole to a temporary sibling and moved over the file it replaces, so a
 * reader sees the old file or the new one, never half of one. A file that fails its check is read
 * as holding no records at all.
 */
public final class WearMirror {

    /** The name of the home directory mirrors are kept under. */
    public static final String HOME = "pelnolor";

    /** The mirrors themselves, one directory down. */
    public static final String FOLDER = "wear";

    /** The side of a region, in chunks. */
    public static final int SIDE = 32;

    /** The leading bytes of every mirror: "TWM", followed by {@link #FORMAT}. */
    private static final byte[] MAGIC = { 'T', 'W', 'M' };

    /** What {@link #write} lays down, and what {@link #read} insists on. */
    private static final byte FORMAT = 1;

    /** The file extension a mirror keeps, dot included. */
    public static final String SUFFIX = ".wear";

    /**
     * One chunk's wear as the mirror holds it: when it was last saved, and the wear itself as a
     * blob. An empty blob is held as {@code null}, which stands for no wear at all.
     */
    public static final class Entry {

        public final long savedAt;
        private final byte[] blob;

        public Entry(long savedAt, byte[] blob) {
            this.savedAt = savedAt;
            // Write sets a null blob down as length 0, and read turns length 0 back into null, so
            // an empty array and null come out of a round trip alike.
            this.blob = blob == null || blob.length == 0 ? null : blob;
        }

        /** Whether this stands for any wear at all. */
        public boolean hasWear() {
            return blob != null;
        }

        public byte[] blob() {
            return blob;
        }
    }

    private WearMirror() {}

    /** One chunk of one dimension. A {@code null} dimension is held as the empty one. */
    public static final class Spot {

        public final String dimension;
        public final int chunkX;
        public final int chunkZ;

        public Spot(String dimension, int chunkX, int chunkZ) {
            this.dimension = dimension == null ? "" : dimension;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }

        /** The mirror file relative to the store's root: {@code dimension/region/r.x.z.wear}. */
        public String file() {
            // The shift floors rather than truncates, so a negative chunk lands in the right
            // region: chunk -1 is in region -1 and chunk -33 in region -2, where dividing by 32
            // would give 0 and -1.
            return regionPath(dimension, chunkX >> 5, chunkZ >> 5);
        }

        /** The chunk's cell inside that file: {@code (x & 31) | ((z & 31) << 5)}. */
        public int index() {
            return indexOf(chunkX, chunkZ);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Spot that)) return false;
            return chunkX == that.chunkX && chunkZ == that.chunkZ
                    && dimension.equals(that.dimension);
        }

        @Override
        public int hashCode() {
            // Built from the same three fields equals compares, so equal spots hash alike, as
            // HashSet and LinkedHashMap keys need.
            return (dimension.hashCode() * 31 + chunkX) * 31 + chunkZ;
        }

        @Override
        public String toString() {
            return dimension + ":" + chunkX + "," + chunkZ;
        }

        /** The inverse of {@link #toString}, or {@code null} for text that is not a spot. */
        public static Spot parse(String text) {
            if (text == null) return null;
            // The last colon and the last comma are taken, so a dimension with colons of its own
            // parses whole: "a:b:3,-4" gives dimension "a:b" and chunk (3, -4).
            int colon = text.lastIndexOf(':');
            int comma = text.lastIndexOf(',');
            if (colon < 0 || comma < colon) return null;
            try {
                return new Spot(text.substring(0, colon),
                        Integer.parseInt(text.substring(colon + 1, comma)),
                        Integer.parseInt(text.substring(comma + 1)));
            } catch (NumberFormatException notOne) {
                return null;
            }
        }
    }

    /**
     * The path of a region's mirror, relative to the store's root.
     *
     * @param regionX the square's x in region coordinates, chunk x shifted right 5
     */
    public static String regionPath(String dimension, int regionX, int regionZ) {
        // The empty dimension gets no folder; spotOf reads such a path back as one starting with
        // "region/r.".
        String folder = dimension == null || dimension.isEmpty() ? "" : dimension + "/";
        return folder + "region/r." + regionX + "." + regionZ + SUFFIX;
    }

    /** A chunk's cell in its region's file. */
    public static int indexOf(int chunkX, int chunkZ) {
        // The mask keeps the low five bits of each coordinate, negative ones included, so a cell
        // is always 0 to 1023. Chunk (33, -1) gives x 1 and z 31, cell 1 | 992 = 993.
        return (chunkX & 31) | ((chunkZ & 31) << 5);
    }

    /** The chunk a cell of a region's file stands for, if the path is one this format names. */
    public static Spot spotOf(String path, int index) {
        if (path == null) return null;
        // Backslashes become slashes first, so a path built with either separator reads alike.
        String clean = path.replace('\\', '/');
        int cut = clean.lastIndexOf("region/r.");
        if (cut < 0 || !clean.endsWith(SUFFIX)) return null;
        // cut - 1 leaves off the slash between the dimension and "region".
        String dimension = cut == 0 ? "" : clean.substring(0, cut - 1);
        String[] parts = clean.substring(cut + "region/r.".length(),
                clean.length() - SUFFIX.length()).split("\\.");
        if (parts.length != 2) return null;
        try {
            int regionX = Integer.parseInt(parts[0]);
            int regionZ = Integer.parseInt(parts[1]);
            // The inverse of indexOf for cells 0 to 1023: region (1, -1) with cell 993 gives chunk
            // (33, -1), x being 32 + 1 and z being -32 + 31.
            return new Spot(dimension, regionX * SIDE + (index & 31),
                    regionZ * SIDE + (index >> 5));
        } catch (NumberFormatException notOne) {
            return null;
        }
    }

    /**
     * The records given, written out as one file, sorted by cell and followed by their CRC32.
     *
     * <p>A file holds the records it was given and no others, so a caller must pass everything the
     * region is to keep.
     */
    public static byte[] write(Map<Integer, Entry> entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(MAGIC);
            out.writeByte(FORMAT);

            // Copying into a TreeMap orders the records by cell, so the same records always give
            // the same bytes.
            TreeMap<Integer, Entry> sorted = new TreeMap<>(entries);
            out.writeInt(sorted.size());
            for (Map.Entry<Integer, Entry> each : sorted.entrySet()) {
                Entry entry = each.getValue();
                // Only the low 16 bits of the cell are kept; read drops any cell of 1024 or more.
                out.writeShort(each.getKey());
                out.writeLong(entry.savedAt);
                byte[] blob = entry.blob();
                out.writeInt(blob == null ? 0 : blob.length);
                if (blob != null) out.write(blob);
            }
            out.flush();

            // Layout: 3 bytes of magic, 1 of format, a 4-byte count, then each record as cell (2),
            // savedAt (8), blob length (4) and blob, then the CRC32 of all of that as an 8-byte
            // long whose top four bytes are zero.
            CRC32 crc = new CRC32();
            byte[] body = bytes.toByteArray();
            crc.update(body, 0, body.length);
            ByteBuffer tail = ByteBuffer.allocate(body.length + 8);
            tail.put(body);
            tail.putLong(crc.getValue());
            return tail.array();
        } catch (IOException never) {
            // Writing to a ByteArrayOutputStream does not throw, so this is not expected to be
            // reached.
            throw new IllegalStateException(never);
        }
    }

    /**
     * The records a file holds, or none of them when it fails its check. A record naming a cell
     * outside the region's 1024 is dropped, and a blob whose length runs off the end stops the read.
     */
    public static Map<Integer, Entry> read(byte[] file) {
        Map<Integer, Entry> out = new TreeMap<>();
        if (!intact(file)) return out;

        // The view stops short of the 8 CRC bytes, so an overlong record can never read into them.
        ByteBuffer buf = ByteBuffer.wrap(file, 0, file.length - 8);
        // Past the magic and format byte, which intact has already checked.
        buf.position(MAGIC.length + 1);
        int count = buf.getInt();
        // A record needs 14 bytes before its blob; a count larger than the data holds ends the
        // loop rather than throwing.
        for (int i = 0; i < count && buf.remaining() >= 2 + 8 + 4; i++) {
            // The cell was written as a short; the mask reads it back unsigned.
            int index = buf.getShort() & 0xffff;
            long savedAt = buf.getLong();
            int length = buf.getInt();
            // Past a negative or overlong length the rest cannot be lined up, so the records read
            // so far are kept and the rest dropped.
            if (length < 0 || length > buf.remaining()) break;
            byte[] blob = null;
            if (length > 0) {
                blob = new byte[length];
                buf.get(blob);
            }
            if (index < SIDE * SIDE) out.put(index, new Entry(savedAt, blob));
        }
        return out;
    }

    /** Whether a buffer is a mirror this version wrote, end to end. */
    public static boolean intact(byte[] file) {
        // 16 bytes at least: magic 3, format 1, count 4 and CRC 8, the size of a file with no
        // records.
        if (file == null || file.length < MAGIC.length + 1 + 4 + 8) return false;
        for (int i = 0; i < MAGIC.length; i++) if (file[i] != MAGIC[i]) return false;
        if (file[MAGIC.length] != FORMAT) return false;
        CRC32 crc = new CRC32();
        crc.update(file, 0, file.length - 8);
        // The stored long is compared whole with the CRC, so a file with nonzero top bytes there
        // fails too.
        return ByteBuffer.wrap(file, file.length - 8, 8).getLong() == crc.getValue();
    }

    /** How many of a mirror's records name a chunk that actually took wear. */
    public static int chunksWithWear(Map<Integer, Entry> entries) {
        int count = 0;
        for (Entry entry : entries.values()) if (entry.hasWear()) count++;
        return count;
    }

    /**
     * The mirror files under one root, held in memory.
     *
     * <p>Everything goes through the store's own monitor. Disk is read once for a file not yet
     * seen, and only {@link #flush} writes, doing the writing itself outside the monitor. Regions
     * without pending changes are dropped, least recently used first, once more than
     * {@link #KEPT_REGIONS} are held.
     */
    public static final class Store {

        /** Regions kept in memory after a flush. A region covers 1024 chunks. */
        static final int KEPT_REGIONS = 64;

        private static final class Region {

            /** The file as it stands on disk, loaded once. */
            Map<Integer, Entry> entries;

            /** Wear not yet written out. */
            final Map<Integer, Entry> updates = new TreeMap<>();

            /**
             * Bumped with every {@link #updates} write, so a flush that wrote an older snapshot
             * than the region now holds keeps the newer updates.
             */
            int version;
        }

        private final File root;

        /** Every mirror held in memory, least recently used first. */
        private final LinkedHashMap<String, Region> regions =
                new LinkedHashMap<>(16, 0.75f, true);

        /** Chunks whose wear {@link #put} refuses until {@link #release}. */
        private final Set<Spot> held = new HashSet<>();

        /** While nonzero, {@link #put} holds wear back rather than taking it — see {@link #freeze}. */
        private int frozen;

        /** Wear taken while {@link #frozen}, last write of a chunk winning. */
        private final LinkedHashMap<Spot, Entry> later = new LinkedHashMap<>();

        public Store(File root) {
            this.root = root;
        }

        public File root() {
            return root;
        }

        /** What the store holds for the chunk, or {@code null} when it holds nothing for it. */
        public synchronized Entry get(Spot spot) {
            // Wear held back by a freeze is the newest for the chunk, so it is looked at before
            // the region.
            Entry waiting = later.get(spot);
            if (waiting != null) return waiting;
            Region region = region(spot.file());
            Entry updated = region.updates.get(spot.index());
            if (updated != null) return updated;
            // Disk is read only when no pending update answers; a file that cannot be read
            // answers nothing for now.
            try {
                loaded(spot.file(), region);
            } catch (IOException unreadable) {
                return null;
            }
            return region.entries.get(spot.index());
        }

        /**
         * Records a chunk's wear. A held chunk is left alone, a frozen store keeps it for
         * {@link #thaw}, and no wear is only recorded over a chunk that had some.
         */
        public synchronized void put(Spot spot, long savedAt, byte[] blob) {
            // Checked before the freeze, so a held chunk's wear is dropped, not kept for thaw.
            if (held.contains(spot)) return;
            if (frozen > 0) {
                // Removing first moves the chunk to the end of the insertion order, so thaw
                // replays chunks in the order of their last write.
                later.remove(spot);
                later.put(spot, new Entry(savedAt, blob));
                return;
            }
            Entry next = new Entry(savedAt, blob);
            // Empty wear is recorded only to clear wear the chunk had; for a chunk with none it
            // would add a pending change, and a file write, for nothing. The lookup may read the
            // region from disk.
            if (!next.hasWear()) {
                Entry was = get(spot);
                if (was == null || !was.hasWear()) return;
            }
            Region region = region(spot.file());
            region.updates.put(spot.index(), next);
            // Every change to updates bumps the version that flush compares.
            region.version++;
        }

        /**
         * Sets wear down only where the store holds nothing for the chunk, and says whether it did.
         * Empty wear and held chunks are refused.
         */
        public synchronized boolean seed(Spot spot, long savedAt, byte[] blob) {
            if (blob == null || blob.length == 0 || held.contains(spot)) return false;
            // Anything held counts, an entry without wear included, so seeding never replaces what
            // the store already has for a chunk.
            if (get(spot) != null) return false;
            Region region = region(spot.file());
            region.updates.put(spot.index(), new Entry(savedAt, blob));
            region.version++;
            return true;
        }

        /** Holds new wear back until the matching {@link #thaw}. Freezes nest. */
        public synchronized void freeze() {
            frozen++;
        }

        /** Ends a {@link #freeze}, writing down what passed meanwhile once the last one ends. */
        public synchronized void thaw() {
            // A thaw without a freeze is ignored, so the count never goes below zero.
            if (frozen <= 0) return;
            if (--frozen > 0) return;
            // Cleared before replaying: put calls get, which would otherwise still find the frozen
            // entry, and empty wear would then be taken as clearing nothing and dropped. Held
            // chunks are refused on replay as anywhere else.
            Map<Spot, Entry> waited = new LinkedHashMap<>(later);
            later.clear();
            for (Map.Entry<Spot, Entry> each : waited.entrySet()) {
                put(each.getKey(), each.getValue().savedAt, each.getValue().blob());
            }
        }

        /** Refuses {@link #put} for a chunk until {@link #release}. */
        public synchronized void hold(Spot spot) {
            held.add(spot);
        }

        /** Lets {@link #put} write down the chunk again. */
        public synchronized void release(Spot spot) {
            held.remove(spot);
        }

        public synchronized boolean holds(Spot spot) {
            return held.contains(spot);
        }

        public synchronized boolean dirty() {
            for (Region region : regions.values()) {
                if (!region.updates.isEmpty()) return true;
            }
            return false;
        }

        /**
         * Writes down every file with a change in it, and returns how many. Updates that arrive
         * while a file is being written stay pending for the next flush.
         */
        public int flush() throws IOException {
            List<String> paths;
            // Only the paths are taken here; each region is looked up again below, since it may
            // have been flushed, forgotten or replaced meanwhile.
            synchronized (this) {
                paths = new ArrayList<>();
                for (Map.Entry<String, Region> each : regions.entrySet()) {
                    if (!each.getValue().updates.isEmpty()) paths.add(each.getKey());
                }
            }
            int written = 0;
            for (String path : paths) {
                final byte[] bytes;
                final int version;
                final Region taken;
                synchronized (this) {
                    Region region = regions.get(path);
                    if (region == null || region.updates.isEmpty()) continue;
                    // The file must be loaded before merging, or writing the updates alone would
                    // drop every record they do not touch.
                    loaded(path, region);
                    taken = region;
                    Map<Integer, Entry> merged = new TreeMap<>(region.entries);
                    merged.putAll(region.updates);
                    bytes = write(merged);
                    version = region.version;
                }
                File file = new File(root, path);
                // An IOException here leaves this file and every later one pending and skips trim.
                writeWhole(file, bytes);
                written++;
                synchronized (this) {
                    Region region = regions.get(path);
                    if (region != null && region == taken) {
                        region.entries.putAll(region.updates);
                        // A put during the write bumped the version, so all updates stay pending
                        // and the next flush writes them again with the newer ones.
                        if (region.version == version) region.updates.clear();
                    }
                }
            }
            synchronized (this) {
                trim();
            }
            return written;
        }

        /** Drops everything held, including held chunks, frozen wear and the freeze itself. */
        public synchronized void forget() {
            regions.clear();
            held.clear();
            later.clear();
            frozen = 0;
        }

        private Region region(String path) {
            Region region = regions.get(path);
            if (region == null) {
                region = new Region();
                regions.put(path, region);
            }
            return region;
        }

        private void loaded(String path, Region region) throws IOException {
            if (region.entries != null) return;
            File file = new File(root, path);
            // A missing file is held as no records, as is one read rejects; one that cannot be
            // read throws and stays unloaded, so it is tried again on next use.
            Map<Integer, Entry> read = Collections.emptyMap();
            if (file.isFile()) read = read(Files.readAllBytes(file.toPath()));
            // A mutable copy, since flush puts written updates into it and emptyMap cannot take
            // them.
            region.entries = new TreeMap<>(read);
        }

        private void trim() {
            // Only regions without pending updates go, so more than KEPT_REGIONS may remain while
            // many are dirty. A dropped region is read from disk again on next use.
            int over = regions.size() - KEPT_REGIONS;
            Iterator<Map.Entry<String, Region>> it = regions.entrySet().iterator();
            while (over > 0 && it.hasNext()) {
                Region region = it.next().getValue();
                if (region.updates.isEmpty()) {
                    it.remove();
                    over--;
                }
            }
        }
    }

    /**
     * The file, written as one whole: to a {@code .tmp} sibling, then moved over it. Either the old
     * file is still standing when the reader comes, or the new one is.
     */
    public static void writeWhole(File file, byte[] bytes) throws IOException {
        File folder = file.getParentFile();
        // mkdirs also fails when another caller made the folder first, so failing is an error only
        // if the folder still does not exist.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs() && !folder.isDirectory()) {
            throw new IOException("could not make " + folder);
        }
        // The temporary name ends in ".wear.tmp", not the suffix, so files never lists one left by
        // a failed write.
        File beside = new File(folder, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(beside)) {
            out.write(bytes);
        }
        Files.move(beside.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Every mirror under a root, as sorted paths relative to it, looking at most eight directories
     * deep. Empty for no directory at all.
     */
    public static List<String> files(File root) {
        List<String> out = new ArrayList<>();
        collect(root, "", out, 0);
        Collections.sort(out);
        return out;
    }

    private static void collect(File folder, String prefix, List<String> out, int depth) {
        // The root is depth 0, so folders down to eight below it are read.
        if (depth > 8) return;
        File[] children = folder.listFiles();
        // listFiles gives null for a path that is not a directory or cannot be listed; both count
        // as holding nothing.
        if (children == null) return;
        for (File child : children) {
            // Names are joined with '/' on every platform, the form regionPath builds.
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                collect(child, name + "/", out, depth + 1);
            } else if (child.getName().endsWith(SUFFIX)) {
                out.add(name);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        // Reads to the end of the stream and leaves closing it to the caller.
        for (int got = in.read(chunk); got >= 0; got = in.read(chunk)) out.write(chunk, 0, got);
        return out.toByteArray();
    }
}
