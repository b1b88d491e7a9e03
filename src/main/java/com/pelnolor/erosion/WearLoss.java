package com.pelnolor.erosion;

/**
 * How a chunk's wear compares with what the mirror and a backup hold, and whether a refill from
 * the mirror may happen quietly.
 */
public final class WearLoss {

    private WearLoss() {}

    /** The bytes one record takes in a blob of the current format. */
    static final int RECORD_BYTES = 20;

    /** One chunk's verdict. */
    public enum Kind {
        FINE, QUIET, LOST
    }

    /**
     * The records in a blob the reader rejected. For the current format, the records the blob
     * holds beyond those read; for a foreign format, the whole blob when nothing was read.
     */
    public static int rejected(byte[] blob, int read) {
        // An empty blob, or one holding only the format byte, has no records to reject.
        if (blob == null || blob.length <= 1) {
            return 0;
        }
        int format = blob[0];
        if (format == ChunkErosionData.currentFormat()) {
            // A trailing partial record is dropped by the integer division. A 101-byte blob holds
            // 5 records, so with 3 read, 2 are rejected.
            return Math.max(0, (blob.length - 1) / RECORD_BYTES - Math.max(0, read));
        }
        // A foreign format: with nothing read every record counts, at least one; anything read
        // counts nothing.
        if (read <= 0) {
            // At least one, so a foreign blob shorter than a record still counts as damaged.
            return Math.max(1, (blob.length - 1) / RECORD_BYTES);
        }
        return 0;
    }

    /** Whether {@link #rejected} found anything. */
    public static boolean damaged(byte[] blob, int read) {
        return rejected(blob, read) > 0;
    }

    /**
     * One chunk's verdict. FINE when tagged and not damaged. Otherwise, against a mirror entry
     * without wear it is LOST only when tagged and the backup holds; against one with wear it is
     * QUIET when saved at the same time, else LOST. With no mirror entry it is LOST when the
     * backup holds.
     *
     * @param mirror the mirror's entry for this chunk, or null when there is none
     * @param backupHolds the backup yielded a wear payload for this chunk
     */
    public static Kind of(boolean tagged, boolean damaged, WearMirror.Entry mirror, long savedAt,
                          boolean backupHolds) {
        if (tagged && !damaged) {
            return Kind.FINE;
        }
        if (mirror != null) {
            if (!mirror.hasWear()) {
                // With no wear in the mirror there is nothing to refill from, so only a tagged
                // chunk the backup holds counts as lost.
                return tagged && backupHolds ? Kind.LOST : Kind.FINE;
            }
            // The save times must match exactly. Any other mirror entry is stale, so the chunk is
            // lost.
            return mirror.savedAt == savedAt ? Kind.QUIET : Kind.LOST;
        }
        return backupHolds ? Kind.LOST : Kind.FINE;
    }

    /**
     * Whether one more chunk may be refilled quietly: never when the whole is gone, otherwise
     * while under the cap.
     */
    public static boolean staysQuiet(int quietSoFar, boolean wholeGone) {
        return staysQuiet(quietSoFar, wholeGone, QUIET_MOST);
    }

    public static boolean staysQuiet(int quietSoFar, boolean wholeGone, int most) {
        // A cap of 0 means no refill is ever quiet.
        return !wholeGone && quietSoFar < most;
    }

    /** The line told after a quiet refill. */
    public static String quietLine(int chunks) {
        // The word chunk is singular only for exactly one.
        return "Wear backups: put back the wear of " + chunks + (chunks == 1 ? " chunk" : " chunks")
                + " from the mirror, missing or damaged in the same save the mirror holds, so nothing"
                + " was lost.";
    }

    /** The default cap on chunks refilled quietly. */
    public static final int QUIET_MOST = 16;
}
