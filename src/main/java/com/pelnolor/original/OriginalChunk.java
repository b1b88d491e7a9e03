package com.pelnolor.original;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.erosion.ChunkErosionData;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Converts the original mod's blocks in a loaded chunk's saved palette, per section through {@link OriginalWorld},
 * and places erosion entries for the worn squares found through {@link #place}.
 */
public final class OriginalChunk {
    /** How many fast-path chunks pass between debug reports. */
    static final int FAST_REPORT = 4096;
    static final String NAME = "Name", PROPERTIES = "Properties";
    static final String LIGHT_ON = "isLightOn", BLOCK_LIGHT = "BlockLight", SKY_LIGHT = "SkyLight";

    public static volatile boolean enabled = true;
    /** Passed on to the conversion as its dirt-to-grass choice. */
    public static volatile boolean dirtBecomesGrass = true;
    /** Whether the note about the installed original mod has been logged. */
    private static final AtomicBoolean saidInstalled = new AtomicBoolean();
    /** Unknown block names already warned about. */
    private static final Set<String> saidUnknown = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Chunks that held no original blocks, and the time spent on them. */
    private static final AtomicLong fastChunks = new AtomicLong(), fastNanos = new AtomicLong();
    /** Converted chunks and their worn squares, counted since start. */
    private static final AtomicLong convertedChunks = new AtomicLong(), convertedSquares = new AtomicLong();
    /** Converted chunks and squares since the last {@link #takeUnrecorded}. */
    private static final AtomicLong unrecordedChunks = new AtomicLong(), unrecordedSquares = new AtomicLong();
    /** The last conversion's outcome on this thread, for the caller to take. */
    private static final ThreadLocal<Boolean> changedHere = new ThreadLocal<>();
    private static final ThreadLocal<List<OriginalWorld.Square>> convertedHere = new ThreadLocal<>();
    private OriginalChunk() { }

    /**
     * Converts the saved palette of a loaded chunk that holds the original mod's blocks, unless that mod is installed.
     *
     * @param cx the chunk's x coordinate, for the log
     * @param cz the chunk's z coordinate, for the log
     * @return the worn squares found, empty when nothing changed
     */
    public static List<OriginalWorld.Square> convert(int cx, int cz, CompoundTag tag) {
        // Clears this thread's earlier outcome first, so every early return leaves nothing stale
        // for takeChanged or takeConverted.
        changedHere.set(false);
        convertedHere.remove();
        if (tag == null || !enabled) return Collections.emptyList();
        long starting = System.nanoTime();
        // The cheap palette scan runs before the mod check and is timed as the fast path. Only
        // chunks naming "trmt:" go further.
        if (!mentionsOriginal(tag)) {
            fast(System.nanoTime() - starting);
            return Collections.emptyList();
        }
        if (ModsPresent.has("trmt")) {
            // compareAndSet logs this once per process, across all threads.
            if (saidInstalled.compareAndSet(false, true)) Trmt.LOG.info("This world holds blocks of The Roads More Travelled, which is installed, so they are left to it.");
            return Collections.emptyList();
        }
        OriginalWorld.Result out = rewrite(cx, cz, tag, dirtBecomesGrass);
        // Elapsed time in microseconds.
        long over = (System.nanoTime() - starting) / 1000;
        // The set's add is false for a name seen before, so each unknown name is warned about
        // once.
        for (String m : out.unknown) if (saidUnknown.add(m)) Trmt.LOG.warn("Left {} as it was: The Roads More Travelled had no such block to convert.", m);
        if (!out.changed) return Collections.emptyList();
        // Saved light no longer matches the renamed blocks, so it is dropped and relit.
        tag.putBoolean(LIGHT_ON, false);
        forgetLight(tag);
        changedHere.set(true);
        convertedHere.set(out.squares);
        // The unrecorded counts are zeroed by takeUnrecorded. The converted counts only grow.
        unrecordedChunks.incrementAndGet();
        unrecordedSquares.addAndGet(out.squares.size());
        long chunks = convertedChunks.incrementAndGet(), squares = convertedSquares.addAndGet(out.squares.size());
        Trmt.LOG.debug("[S1] Converted chunk {},{}: {} worn squares, {} us; {} chunks and {} squares so far.", cx, cz, out.squares.size(), over, chunks, squares);
        return out.squares;
    }

    /** Whether the last conversion on this thread changed the chunk; clears the flag. */
    public static boolean takeChanged() { Boolean v = changedHere.get(); changedHere.set(false); return v != null && v; }

    /** The squares of the last conversion on this thread; clears them and the changed flag. */
    public static List<OriginalWorld.Square> takeConverted() { List<OriginalWorld.Square> v = convertedHere.get(); convertedHere.remove(); changedHere.set(false); return v; }

    /** How many chunks have been converted since start. */
    public static long chunksConverted() { return convertedChunks.get(); }

    /** A summary of the fast path: chunks seen and average time each. */
    public static String fastPathSoFar() {
        long n = fastChunks.get();
        // Guards division by zero. Integer division truncates: 8192 chunks over 41,000,000 ns give
        // 5 us each.
        long average = n == 0 ? 0 : fastNanos.get() / 1000 / n;
        return n + " chunks, " + average + " us each on average";
    }

    /** Chunks and squares converted since the last call, resetting both. */
    public static long[] takeUnrecorded() { return new long[] { unrecordedChunks.getAndSet(0), unrecordedSquares.getAndSet(0) }; }

    /** Removes the saved block and sky light of every section. */
    static void forgetLight(CompoundTag tag) {
        // Without a sections list nothing is removed.
        ListTag sections = tag.getListOrEmpty("sections");
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag s = sections.getCompoundOrEmpty(i);
            s.remove(BLOCK_LIGHT);
            s.remove(SKY_LIGHT);
        }
    }

    /** Counts a chunk that held no original blocks, reporting now and then. */
    private static void fast(long nanos) {
        long n = fastChunks.incrementAndGet(), total = fastNanos.addAndGet(nanos);
        // Logs on every 4096th fast chunk, averaged over all fast chunks so far.
        if (n % FAST_REPORT == 0) Trmt.LOG.debug("[S1] Conversion fast path: {} chunks, {} us each on average.", n, total / 1000 / n);
    }

    /** Whether any section's palette names a block of the original mod. */
    static boolean mentionsOriginal(CompoundTag tag) {
        ListTag sections = tag.getListOrEmpty("sections");
        for (int i = 0; i < sections.size(); i++) {
            ListTag palette = sections.getCompoundOrEmpty(i).getCompoundOrEmpty("block_states").getListOrEmpty("palette");
            // The prefix match is case-sensitive. A missing name reads "" and never matches.
            for (int j = 0; j < palette.size(); j++) if (palette.getCompoundOrEmpty(j).getStringOr(NAME, "").startsWith("trmt:")) return true;
        }
        return false;
    }

    /**
     * Builds a model per section and keeps each NBT palette at the same index, so changes can be
     * written back by position.
     */
    static OriginalWorld.Result rewrite(int cx, int cz, CompoundTag tag, boolean dirtBecomesGrass) {
        ListTag sections = tag.getListOrEmpty("sections");
        List<OriginalWorld.Section> model = new ArrayList<>();
        List<ListTag> nbtPalettes = new ArrayList<>();
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = sections.getCompoundOrEmpty(i);
            CompoundTag blockStates = section.getCompoundOrEmpty("block_states");
            ListTag nbtPalette = blockStates.getListOrEmpty("palette");
            List<OriginalWorld.Entry> palette = new ArrayList<>();
            for (int j = 0; j < nbtPalette.size(); j++) {
                CompoundTag entry = nbtPalette.getCompoundOrEmpty(j);
                Map<String, String> properties = new LinkedHashMap<>();
                CompoundTag propTag = entry.getCompoundOrEmpty(PROPERTIES);
                for (String key : propTag.keySet()) {
                    Optional<String> value = propTag.getString(key);
                    // Property values that are not strings are dropped from the model.
                    value.ifPresent(v -> properties.put(key, v));
                }
                palette.add(new OriginalWorld.Entry(entry.getStringOr(NAME, ""), properties));
            }
            // A missing data array is passed on as null.
            long[] data = blockStates.getLongArray("data").orElse(null);
            // A missing Y reads as 0.
            model.add(new OriginalWorld.Section(section.getByteOr("Y", (byte) 0), palette, data));
            nbtPalettes.add(nbtPalette);
        }

        // Each palette entry as it was, for the log.
        List<String> before = new ArrayList<>();
        // Taken before convert, which replaces model entries in place.
        for (OriginalWorld.Section section : model)
            for (OriginalWorld.Entry e : section.palette) before.add(e.name + e.properties);

        OriginalWorld.Result result = OriginalWorld.convert(model, dirtBecomesGrass);
        if (!result.changed) return result;

        // k pairs each entry with its text in "before" only while convert keeps every palette's
        // size and order.
        int k = 0;
        for (int s = 0; s < model.size(); s++) {
            OriginalWorld.Section section = model.get(s);
            ListTag nbtPalette = nbtPalettes.get(s);
            for (int p = 0; p < section.palette.size(); p++) {
                String was = before.get(k++);
                // Entries not replaced keep their NBT untouched.
                if (!section.replaced(p)) continue;
                OriginalWorld.Entry replacement = section.palette.get(p);
                CompoundTag entry = nbtPalette.getCompoundOrEmpty(p);
                entry.putString(NAME, replacement.name);
                // Removed when empty, so the old block's properties do not linger.
                if (replacement.properties.isEmpty()) entry.remove(PROPERTIES);
                else {
                    // A fresh tag replaces the old one, so keys the new block lacks are gone.
                    CompoundTag propTag = new CompoundTag();
                    for (Map.Entry<String, String> e : replacement.properties.entrySet()) propTag.putString(e.getKey(), e.getValue());
                    entry.put(PROPERTIES, propTag);
                }
                Trmt.LOG.debug("[S1] Chunk {},{} section {} palette {}: {} became {}", cx, cz, section.y, p, was, replacement.name + replacement.properties);
            }
        }
        return result;
    }

    /**
     * Writes erosion entries for converted squares, leaving any visible entry that already sits at the same or a deeper index.
     *
     * @param faithful whether the original steps map one to one onto the chain
     * @return how many squares were placed
     */
    public static int place(ChunkErosionData data, List<OriginalWorld.Square> squares, boolean faithful, int nowSec, Thresholds thresholds) {
        // Null data or squares place nothing.
        if (data == null || squares == null) return 0;
        int count = 0;
        for (OriginalWorld.Square square : squares) {
            int index = OriginalGradation.index(square.base, square.step, faithful, ErosionChain.forBase(square.base));
            // -1 means the base or our chain has no steps.
            if (index < 0) continue;
            SurfaceFamily family = ErosionChain.familyAt(square.base, index);
            if (family == null) continue;
            int stage = ErosionChain.stageAt(square.base, index), sink = ErosionChain.sinkAt(square.base, index);
            int key = ErosionKey.pack(square.x, square.y, square.z);
            ErosionEntry existing = data.get(key);
            // A visible entry at the same or a deeper index is kept, so conversion never lightens
            // wear. Hidden entries are overwritten.
            if (existing != null && existing.isVisible()
                    && index <= ErosionChain.indexOf(square.base, existing.getFamily(), existing.getStage(), existing.getSink()))
                continue;
            // Without thresholds every index uses 1.
            float threshold = thresholds == null ? 1f : thresholds.at(square.base, index);
            // A new entry is stored before its appearance is set, and then filled like an existing
            // one.
            if (existing == null) { existing = new ErosionEntry(square.base, threshold, nowSec); data.put(key, existing); }
            existing.setAppearance(family, stage, threshold);
            existing.setSink(sink);
            existing.setLastTouchedSeconds(nowSec);
            // Marked for every square placed, so the chunk's erosion data is saved.
            data.markDirty();
            count++;
        }
        return count;
    }

    public interface Thresholds { float at(SurfaceFamily base, int index); }
}
