package com.pelnolor.erosion;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * One backup, as a single zip.
 *
 * <p>Inside, under the wear/ entries, every mirror region file as it is on disk; under data/,
 * the bytes handed over by the caller, untouched; and a manifest with the label, the version
 * and the age in ticks.</p>
 */
public final class WearArchive {
    public static final String MANIFEST = "backup.properties";
    public static final String WEAR = "wear/";
    public static final String DATA = "data/";

    private WearArchive() {}

    /** An opened backup zip whose manifest has already been read. */
    public static final class Opened implements Closeable {
        public final WearBackupSet.Backup backup;
        private final ZipFile zip;
        private final Map<String, Map<Integer, WearMirror.Entry>> regions = new HashMap<String, Map<Integer, WearMirror.Entry>>();

        Opened(ZipFile zip, WearBackupSet.Backup backup) {
            this.zip = zip;
            this.backup = backup;
        }

        /** The mirrored entry of one backed-up chunk, or null if the archive holds none; region files are cached. */
        public synchronized WearMirror.Entry entry(WearMirror.Spot spot) throws IOException {
            Map<Integer, WearMirror.Entry> region = regions.get(spot.file());
            if (region == null) {
                ZipEntry e = zip.getEntry(WEAR + spot.file());
                // A region file missing from the archive is cached as an empty map, so later
                // lookups for it don't search the zip again.
                region = e == null ? Collections.<Integer, WearMirror.Entry>emptyMap() : WearMirror.read(bytes(zip, e));
                regions.put(spot.file(), region);
            }
            return region.get(spot.index());
        }

        /** Every chunk in the archive whose mirror entry holds wear. */
        public synchronized List<WearMirror.Spot> chunks() throws IOException {
            List<WearMirror.Spot> out = new ArrayList<WearMirror.Spot>();
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                if (!ze.getName().startsWith(WEAR)) continue;
                String file = ze.getName().substring(WEAR.length());
                for (Map.Entry<Integer, WearMirror.Entry> entry : WearMirror.read(bytes(zip, ze)).entrySet()) {
                    if (!entry.getValue().hasWear()) continue;
                    WearMirror.Spot spot = WearMirror.spotOf(file, entry.getKey());
                    // Entries that spotOf cannot map to a spot are skipped.
                    if (spot != null) out.add(spot);
                }
            }
            return out;
        }

        /** The data/ entries, keyed by their names without the prefix. */
        public synchronized Map<String, byte[]> data() throws IOException {
            Map<String, byte[]> out = new TreeMap<String, byte[]>();
            Enumeration<? extends ZipEntry> e = zip.entries();
            while (e.hasMoreElements()) {
                ZipEntry ze = e.nextElement();
                // Directory entries under data/ are left out, so only file bytes are returned.
                if (ze.getName().startsWith(DATA) && !ze.isDirectory())
                    out.put(ze.getName().substring(DATA.length()), bytes(zip, ze));
            }
            return out;
        }

        @Override
        public synchronized void close() {
            // Close never throws, so callers can use it in finally blocks without extra handling.
            try { zip.close(); } catch (IOException ignored) {}
        }
    }

    /**
     * Packs the mirrored files and the given data into one zip, the manifest last. Builds beside
     * the target and moves into place, so an interrupted write leaves only a .tmp file instead
     * of a truncated backup.
     */
    public static WearBackupSet.Backup write(File zip, File mirrorRoot, Map<String, byte[]> data,
                    long now, String reason, String version, long gameTime)
            throws IOException {
        // Without a world time, 0 is stamped.
        return write(zip, mirrorRoot, data, now, reason, version, gameTime, 0L);
    }

    /** As above, with how long the world itself has run stamped into the manifest. */
    public static WearBackupSet.Backup write(File zip, File mirrorRoot, Map<String, byte[]> data,
                    long now, String reason, String version, long gameTime, long worldTime)
            throws IOException {
        File dir = zip.getParentFile();
        // The directory is checked again after mkdirs fails, so a directory made by someone else
        // in the meantime still counts as success.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory())
            throw new IOException("could not make " + dir);
        File tmp = new File(dir, zip.getName() + ".tmp");
        int chunks = 0;
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp));
        try {
            for (String file : WearMirror.files(mirrorRoot)) {
                byte[] bytes = Files.readAllBytes(new File(mirrorRoot, file).toPath());
                chunks += WearMirror.chunksWithWear(WearMirror.read(bytes));
                put(out, WEAR + file, bytes);
            }
            // The data is copied into a TreeMap so data/ entries are written in sorted key order,
            // whatever the caller's map order is.
            for (Map.Entry<String, byte[]> e : new TreeMap<String, byte[]>(data).entrySet())
                put(out, DATA + e.getKey(), e.getValue());
            // The manifest goes in last because its chunk count is only known once every wear file
            // has been read.
            WearBackupSet.Backup made =
                new WearBackupSet.Backup(zip.getName(), now, reason, version, gameTime, chunks, 0L, worldTime);
            put(out, MANIFEST, made.manifest().getBytes("UTF-8"));
        } finally {
            // The stream is closed even on failure. The partial .tmp file then stays behind, and
            // the target zip is left untouched.
            out.close();
        }
        // An existing backup with the same name is replaced in one step.
        Files.move(tmp.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The size is read after the move, so it is the final file's length, not the temp file's.
        return new WearBackupSet.Backup(zip.getName(), now, reason, version, gameTime, chunks, zip.length(), worldTime);
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    /** Opens the file, reads the manifest and closes; null if the file cannot be read as a backup. */
    public static WearBackupSet.Backup describe(File zip) {
        Opened o = null;
        try {
            o = open(zip);
            return o.backup;
        } catch (IOException unreadable) {
            return null;
        } finally {
            // The zip is closed even after a successful return, so only the manifest data leaves
            // this method.
            if (o != null) o.close();
        }
    }

    /** Opens and validates: anything without a readable manifest is refused. */
    public static Opened open(File zip) throws IOException {
        ZipFile z = new ZipFile(zip);
        try {
            ZipEntry e = z.getEntry(MANIFEST);
            if (e == null) throw new IOException(zip.getName() + " holds no " + MANIFEST);
            String manifest = new String(bytes(z, e), "UTF-8");
            // The on-disk length is passed in because the manifest itself only ever holds 0 for
            // the size.
            WearBackupSet.Backup b = WearBackupSet.Backup.fromManifest(zip.getName(), manifest, zip.length());
            if (b == null) throw new IOException(zip.getName() + " has a manifest this build cannot read");
            return new Opened(z, b);
        } catch (IOException fail) {
            z.close();
            throw fail;
        }
    }

    private static byte[] bytes(ZipFile z, ZipEntry e) throws IOException {
        InputStream in = z.getInputStream(e);
        try { return WearMirror.readAll(in); }
        finally { in.close(); }
    }
}
