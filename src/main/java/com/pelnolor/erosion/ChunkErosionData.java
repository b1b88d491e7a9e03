package com.pelnolor.erosion;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.nio.ByteBuffer;

/**
 * One chunk's wear records, by their {@link ErosionKey} keys.
 *
 * <p>Saved as a blob: one format byte, then a record of {@link WearLoss#RECORD_BYTES} bytes for
 * each key, the key followed by the entry's persisted fields.
 */
public final class ChunkErosionData {

    /** The format this version writes, and the only one it reads. */
    private static final byte FORMAT = 1;

    /** Kept in the order they came, so a chunk saves its records the same way each time. */
    private final Int2ObjectLinkedOpenHashMap<ErosionEntry> entries = new Int2ObjectLinkedOpenHashMap<>();
    /** Changed since it was last saved: its chunk must be written. */
    boolean dirty;
    /** The game time the records were last put down in the world, from the chunk's LastUpdate; -1 unknown. */
    private long placedOn = -1L;

    /** The format byte a blob of this version starts with. */
    public static int currentFormat() {
        return FORMAT;
    }

    /**
     * The records of a blob. Never null: a missing blob or one of another format gives no records.
     */
    public static ChunkErosionData read(byte[] blob) {
        ChunkErosionData data = new ChunkErosionData();
        if (blob == null || blob.length == 0 || blob[0] != FORMAT) {
            return data;
        }
        ByteBuffer in = ByteBuffer.wrap(blob, 1, blob.length - 1);
        // A trailing part shorter than a record is left unread.
        while (in.remaining() >= WearLoss.RECORD_BYTES) {
            int key = in.getInt();
            data.entries.put(key, ErosionEntry.read(in));
        }
        return data;
    }

    /** The blob of these records, as {@link #read} takes it back. */
    byte[] write() {
        ByteBuffer out = ByteBuffer.allocate(1 + entries.size() * WearLoss.RECORD_BYTES);
        out.put(FORMAT);
        for (Int2ObjectLinkedOpenHashMap.Entry<ErosionEntry> each : entries.int2ObjectEntrySet()) {
            out.putInt(each.getIntKey());
            each.getValue().write(out);
        }
        return out.array();
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The keys held now, as a copy: the records may change while a caller walks them. */
    public int[] keys() {
        return entries.keySet().toIntArray();
    }

    /** The record under the key, or null. */
    public ErosionEntry get(int key) {
        return entries.get(key);
    }

    /** Puts the record itself under the key; records move by identity and are never copied. */
    public void put(int key, ErosionEntry entry) {
        entries.put(key, entry);
    }

    public void remove(int key) {
        entries.remove(key);
    }

    /** The records changed: the chunk must save them. */
    public void markDirty() {
        dirty = true;
    }

    public long placedOn() {
        return placedOn;
    }

    public void setPlacedOn(long placedOn) {
        this.placedOn = placedOn;
    }
}
