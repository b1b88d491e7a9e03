package com.pelnolor.erosion;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parts of putting wear back from a backup that know nothing about the file format or the
 * game: filling a chunk, taking a fill back, and keeping the account of a restore.
 */
public final class WearRestore {

    /** The name of the newest source. */
    public static final String LATEST = "latest";

    private WearRestore() {}

    /**
     * Copies every record the live chunk has none of from the other, and returns the keys it put
     * in — which is all the undo of this fill has to remember.
     */
    public static int[] fill(ChunkErosionData live, ChunkErosionData from) {
        // Null on either side fills nothing, and the empty array gives an undo nothing to take.
        if (live == null || from == null) return new int[0];
        List<Integer> put = new ArrayList<>();
        for (int key : from.keys()) {
            // A record the live chunk already has is never overwritten, so only the keys returned
            // were changed.
            if (live.get(key) != null) continue;
            ErosionEntry entry = from.get(key);
            if (entry == null) continue;
            live.put(key, entry);
            put.add(key);
        }
        int[] out = new int[put.size()];
        for (int i = 0; i < out.length; i++) out[i] = put.get(i);
        return out;
    }

    /** Takes back the keys a fill put in, and nothing else; returns how many were there to take. */
    public static int unfill(ChunkErosionData live, int[] keys) {
        if (live == null || keys == null) return 0;
        int taken = 0;
        for (int key : keys) {
            // Keys are taken by key alone, whatever record stands there now; a key already gone is
            // not counted, so a key listed twice is taken once.
            if (live.get(key) != null) {
                live.remove(key);
                taken++;
            }
        }
        return taken;
    }

    /** What an undo asks for. */
    public enum UndoAsked {
        /** Take back the restore now. */
        NOW,
        /** A restore is starting: take it back once it is under way. */
        AFTER_RESTORE,
        /** There is no restore to take back. */
        NOTHING
    }

    /**
     * Decides what an undo asks for.
     *
     * @param restoreStarting whether a restore is starting
     * @param restoreToUndo   whether there is a restore to take back
     */
    public static UndoAsked undoAsked(boolean restoreStarting, boolean restoreToUndo) {
        // A starting restore comes first, even when an earlier one could be undone now.
        if (restoreStarting) return UndoAsked.AFTER_RESTORE;
        return restoreToUndo ? UndoAsked.NOW : UndoAsked.NOTHING;
    }

    /**
     * The account of one restore: which chunks are still waiting, and which keys were filled into
     * each chunk so an undo can take exactly those back.
     */
    public static final class Run {

        /** Where the backup comes from. */
        public String source;

        /** The backup the originals were kept in, or null. */
        public String undoBackup;

        public long made;

        /** Whether the run is taking back what it filled. */
        public boolean undoing;

        /** Chunks still to be filled, or while undoing, still to be taken back. */
        public final Set<WearMirror.Spot> waiting = new LinkedHashSet<>();

        /** Chunks filled so far, with the keys each fill actually put in. */
        public final Map<WearMirror.Spot, int[]> filled = new LinkedHashMap<>();

        public Run(String source, String undoBackup, long made) {
            this.source = source;
            this.undoBackup = undoBackup;
            this.made = made;
        }

        /** Books what a fill put in; nothing when it put nothing. */
        public void filledInto(WearMirror.Spot spot, int[] keys) {
            // A chunk leaves waiting even when its fill put nothing in, so the run can come to an
            // end.
            waiting.remove(spot);
            if (keys == null || keys.length == 0) return;
            int[] before = filled.get(spot);
            if (before == null) {
                // Cloned so later changes to the caller's array do not reach the account.
                filled.put(spot, keys.clone());
                return;
            }
            // A second fill of the same chunk appends its keys after the first.
            int[] both = new int[before.length + keys.length];
            System.arraycopy(before, 0, both, 0, before.length);
            System.arraycopy(keys, 0, both, before.length, keys.length);
            filled.put(spot, both);
        }

        /** Turns the account around: every filled chunk is now waiting to be taken back. */
        public void undo() {
            undoing = true;
            // Chunks whose fills put nothing in are not in filled, so the undo does not visit
            // them.
            waiting.clear();
            waiting.addAll(filled.keySet());
        }

        /** Books a chunk the undo has taken back. */
        public void undoneIn(WearMirror.Spot spot) {
            waiting.remove(spot);
            filled.remove(spot);
        }

        /**
         * Nothing is left for the run: an undoing run has no chunk waiting, and a filling run has
         * neither a chunk waiting nor a fill booked.
         */
        public boolean spent() {
            // A filling run with fills booked is kept so it can still be undone.
            return undoing ? waiting.isEmpty() : waiting.isEmpty() && filled.isEmpty();
        }

        /** How many records the run has put in. */
        public int recordsFilled() {
            int total = 0;
            for (int[] keys : filled.values()) total += keys.length;
            return total;
        }

        private static final byte VERSION = 1;

        /** The whole account, in one blob. */
        public byte[] write() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeByte(VERSION);
                // Null is written as the empty string, and read gives "" back, not null. writeUTF
                // takes at most 65535 encoded bytes; longer text ends in the IllegalStateException
                // below.
                out.writeUTF(source == null ? "" : source);
                out.writeUTF(undoBackup == null ? "" : undoBackup);
                out.writeLong(made);
                out.writeBoolean(undoing);

                out.writeInt(waiting.size());
                // Spots go as their toString text, which Spot.parse reads back.
                for (WearMirror.Spot spot : waiting) out.writeUTF(spot.toString());

                out.writeInt(filled.size());
                for (Map.Entry<WearMirror.Spot, int[]> each : filled.entrySet()) {
                    out.writeUTF(each.getKey().toString());
                    out.writeInt(each.getValue().length);
                    for (int key : each.getValue()) out.writeInt(key);
                }
                out.flush();
                return bytes.toByteArray();
            } catch (IOException never) {
                throw new IllegalStateException(never);
            }
        }

        /** Null for a blob this version did not write or that is damaged. */
        public static Run read(byte[] bytes) {
            if (bytes == null) return null;
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
                if (in.readByte() != VERSION) return null;
                Run run = new Run(in.readUTF(), in.readUTF(), in.readLong());
                run.undoing = in.readBoolean();
                int waiting = in.readInt();
                for (int i = 0; i < waiting; i++) {
                    WearMirror.Spot spot = WearMirror.Spot.parse(in.readUTF());
                    // A spot text that does not parse is dropped.
                    if (spot != null) run.waiting.add(spot);
                }
                int filled = in.readInt();
                for (int i = 0; i < filled; i++) {
                    WearMirror.Spot spot = WearMirror.Spot.parse(in.readUTF());
                    int count = in.readInt();
                    // 1024 cells times 1024 gives 1048576 keys at most, checked before allocating
                    // so a damaged count cannot ask for a huge array.
                    if (count < 0 || count > 32 * 32 * 1024) return null;
                    int[] keys = new int[count];
                    for (int k = 0; k < count; k++) keys[k] = in.readInt();
                    // The keys are read even for a spot that does not parse, to keep the stream
                    // lined up.
                    if (spot != null) run.filled.put(spot, keys);
                }
                return run;
            } catch (IOException damaged) {
                // A blob that ends early lands here too, as an EOFException.
                return null;
            }
        }
    }
}
