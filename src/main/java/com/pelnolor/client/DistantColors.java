package com.pelnolor.client;

import com.pelnolor.Trmt;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.network.TrmtNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.EmptyLevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.material.MapColor;

public final class DistantColors {
    /**
     * Answered in place of a color when far terrain should keep the block's own color. It is -1,
     * and colorOf never returns a negative value, so it cannot clash with a real color.
     */
    public static final int OWN = -1;

    /** The most remembered colors kept; past it all are forgotten at once. */
    static final int REMEMBERED_MOST = 256 * 1024;

    private DistantColors() {}

    /** Chunk key -> packed world position -> the color a record last gave
     *  the square, kept for when no record speaks for it any more. */
    private static final Map<Long, Map<Integer, Integer>> REMEMBERED = new ConcurrentHashMap<>();
    private static final AtomicInteger REMEMBERED_COUNT = new AtomicInteger();
    /** The level the remembered colors belong to. */
    private static volatile WeakReference<Object> rememberedIn = new WeakReference<>(null);

    private static final AtomicInteger WRAPPED = new AtomicInteger();
    private static final AtomicInteger OPTED_IN = new AtomicInteger();
    private static final AtomicInteger FROM_RECORD = new AtomicInteger();
    private static final AtomicInteger FROM_MEMORY = new AtomicInteger();
    private static final AtomicInteger LEFT_OWN = new AtomicInteger();
    private static final AtomicInteger FRAMES = new AtomicInteger();
    private static final AtomicInteger PUSHED = new AtomicInteger();
    private static final AtomicInteger PUT_ON = new AtomicInteger();
    private static final AtomicInteger FORGOTTEN = new AtomicInteger();
    /** Remembered colors forgotten, by cause. */
    private static final AtomicInteger BY_CLEARED = new AtomicInteger();
    private static final AtomicInteger BY_RESTATED = new AtomicInteger();
    private static final AtomicInteger BY_BARE = new AtomicInteger();
    private static final AtomicInteger BY_ALL = new AtomicInteger();
    private static final AtomicInteger BY_HELD = new AtomicInteger();
    private static final AtomicInteger BY_WORLD = new AtomicInteger();
    private static final AtomicInteger BY_MOST = new AtomicInteger();
    /** Ghost states the plugin opted in, and ghost states found wrapped
     *  without having been opted in: Distant Horizons' API cannot wrap a
     *  state again, so those draw in their own color far away. */
    private static final Set<Object> OPTED_STATES = ConcurrentHashMap.newKeySet();
    private static final Set<Object> WRAPPED_EARLY = ConcurrentHashMap.newKeySet();
    /** The first refusal of a wrap, in the plugin's words. */
    private static final AtomicReference<String> WRAP_REFUSED = new AtomicReference<>();
    /** The first refusal of a hand-over, in the plugin's words. */
    private static final AtomicReference<String> PUSH_REFUSED = new AtomicReference<>();
    private static volatile Plugin plugin;
    /** Whether the overlay was shown at the last frame; null before the
     *  first. */
    private static volatile Boolean shownAtLastFrame;

    /** Bind the plugin. */
    public static void registered(Plugin which) {
        plugin = which;
    }

    /** Whether a Distant Horizons plugin is bound. */
    public static boolean pluginRegistered() {
        return plugin != null;
    }

    /** Whether the overlay is shown: TRMT enabled and the overlay visible. */
    static boolean overlayShown() {
        return TrmtConfig.enabled && TrmtConfig.overlayVisible();
    }

    /** Counts for the overlay switch. */
    private static final AtomicInteger SWITCHED = new AtomicInteger();
    private static final AtomicInteger REDRAWN = new AtomicInteger();
    private static final AtomicInteger WITHHELD = new AtomicInteger();
    /** The first refusal of a redraw, in the plugin's words. */
    private static final AtomicReference<String> REDRAW_REFUSED = new AtomicReference<>();

    /** How long a handed-over chunk waits before it is handed again. */
    static final long HAND_AGAIN_AFTER_MS = 3_000;

    /** How often owed chunks are looked at, and the most times one is
     *  handed again before giving up. */
    static final long HAND_AGAIN_EVERY_MS = 1_000;
    static final int HAND_AGAIN_MOST = 10;

    /** On a flip of the overlay switch, ask the plugin to draw the far
     *  terrain again. Whatever the plugin throws is kept as its refusal. */
    static void followTheSwitch() {
        boolean now = overlayShown();
        Boolean before = shownAtLastFrame;
        // Stored before the early returns, so the next frame compares against this frame even when
        // no plugin is bound.
        shownAtLastFrame = now;
        // The first frame only records the state, and a frame with no change does nothing. A
        // redraw is asked for only on a real flip after a first frame has been seen.
        if (before == null || before == now) return;
        SWITCHED.incrementAndGet();
        Plugin asked = plugin;
        if (asked == null) return;
        String refused;
        try {
            refused = asked.redraw();
        } catch (RuntimeException | LinkageError awkward) {
            refused = awkward.toString();
        }
        // compareAndSet keeps only the first refusal. Later refusals are dropped.
        if (refused == null) REDRAWN.incrementAndGet();
        else REDRAW_REFUSED.compareAndSet(null, refused);
    }

    public static void levelLoaded(Object level) {
        optInEveryGhost(level, ModBlocks.ghosts());
    }

    /** Ask the plugin to wrap every state of the given ghosts for the level.
     *  A state it wrapped that was never opted in was wrapped before the
     *  plugin bound its events, and is warned about once. */
    static void optInEveryGhost(Object level, Block... ghosts) {
        Plugin asked = plugin;
        if (asked == null || level == null || ghosts == null) return;
        for (Block ghost : ghosts) {
            if (ghost == null) continue;
            // Every combination of the ghost's properties is offered, not only its default state.
            for (BlockState state : ghost.getStateDefinition().getPossibleStates()) {
                String refused;
                try {
                    refused = asked.wrap(state, level);
                } catch (RuntimeException | LinkageError awkward) {
                    refused = awkward.toString();
                }
                if (refused != null) {
                    WRAP_REFUSED.compareAndSet(null, refused);
                } else if (!OPTED_STATES.contains(state) && WRAPPED_EARLY.add(state)) {
                    Trmt.LOG.warn("Distant Horizons wrapped this mod's ghost ({}) before the plugin bound its events, and its API cannot wrap a state again: far terrain draws that state in its own color",
                            state);
                }
            }
        }
    }

    /** What a Distant Horizons plugin offers. reread, wrap and redraw answer
     *  null when done, otherwise why not. */
    public interface Plugin {
        String heldAt(int x, int y, int z);

        void pinForPhotograph(int chunks);

        /** Hand a chunk to be read again. */
        String reread(Object world, Object chunk);

        /** Wrap one state for the level. */
        String wrap(Object state, Object level);

        /** Ask the far terrain to be drawn again. */
        String redraw();
    }

    /** An answer written once by the asking thread and read by whoever
     *  waits for it. */
    public static final class Reading {
        private volatile String answer;

        /** The answer, or null while it is still owed. */
        public String answer() {
            return answer;
        }
    }

    /** Ask the plugin on its own daemon thread; the reading fills in when
     *  the answer lands. */
    public static Reading ask(int x, int y, int z) {
        Reading reading = new Reading();
        // The answer field is volatile, so a thread polling answer() sees the value once this
        // thread writes it.
        Thread asker = new Thread(() -> reading.answer = heldAt(x, y, z), "TRMT Distant Horizons reading");
        // A daemon thread, so a plugin call that never returns cannot keep the JVM running.
        asker.setDaemon(true);
        asker.start();
        return reading;
    }

    public static String heldAt(int x, int y, int z) {
        Plugin asked = plugin;
        if (asked == null) return "no Distant Horizons plugin registered";
        try {
            return asked.heldAt(x, y, z);
        } catch (RuntimeException | LinkageError awkward) {
            // Whatever the plugin throws becomes the answer.
            return "Distant Horizons could not say: " + awkward;
        }
    }

    public static void pinForPhotograph(int chunks) {
        Plugin asked = plugin;
        if (asked != null) asked.pinForPhotograph(chunks);
    }

    /** Hand a painted chunk to the plugin and owe it a check that the far
     *  terrain processed it. A no-op when no plugin is bound. */
    public static void painted(Object world, Object chunk, int chunkX, int chunkZ) {
        if (plugin == null || world == null || chunk == null) return;
        handOver(world, chunk);
        // Replaces any entry already owed for the chunk, so painting it again resets both its
        // stamp and its tries.
        OWED.put(chunkKey(chunkX, chunkZ), new Owed(world, chunk, chunkX, chunkZ, clock.getAsLong()));
    }

    /** Hand one chunk to the plugin, counting a success and keeping the
     *  first refusal; whatever the plugin throws counts as a refusal. */
    private static void handOver(Object world, Object chunk) {
        Plugin asked = plugin;
        if (asked == null) return;
        String refused;
        try {
            refused = asked.reread(world, chunk);
        } catch (RuntimeException | LinkageError awkward) {
            refused = awkward.toString();
        }
        if (refused == null) PUSHED.incrementAndGet();
        else PUSH_REFUSED.compareAndSet(null, refused);
    }

    /** The clock every age in this file is read from; tests may replace it. */
    static volatile LongSupplier clock = System::currentTimeMillis;
    /** When owed and bare chunks were last looked at. */
    private static volatile long lastHandAgain;

    /** A chunk handed to the plugin and not yet seen processed. Weak on both
     *  handles, so a chunk that unloads drops out; the stamp is its last
     *  hand-over. */
    private static final class Owed {
        final WeakReference<Object> world;
        final WeakReference<Object> chunk;
        final int chunkX, chunkZ;
        volatile long handedAt;
        volatile int tries;

        Owed(Object world, Object chunk, int chunkX, int chunkZ, long handedAt) {
            this.world = new WeakReference<>(world);
            this.chunk = new WeakReference<>(chunk);
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.handedAt = handedAt;
        }
    }

    /** Chunk key -> owed. */
    private static final Map<Long, Owed> OWED = new ConcurrentHashMap<>();
    private static final AtomicInteger HANDED_AGAIN = new AtomicInteger();
    private static final AtomicInteger GIVEN_UP = new AtomicInteger();

    /** How long a bare chunk waits before it is settled. */
    static final long BARE_AFTER_MS = 3_000;

    /** The far terrain processed the chunk: nothing is owed for it. */
    public static void processing(int chunkX, int chunkZ) {
        // Skips building the key in the common case where nothing is owed.
        if (OWED.isEmpty()) return;
        OWED.remove(chunkKey(chunkX, chunkZ));
    }

    /** Hand again every owed chunk that waited long enough and is still
     *  held; one gone or no longer held drops out, and one handed again too
     *  often is given up. */
    static void handAgain(long now) {
        // With no plugin, owed chunks stay listed and are looked at again once one is bound.
        if (plugin == null || OWED.isEmpty()) return;
        Iterator<Owed> each = OWED.values().iterator();
        while (each.hasNext()) {
            Owed owed = each.next();
            // The stamp moves to now on every hand-over. Although owed chunks are looked at every
            // 1000 ms, hand-overs of one chunk are at least 3000 ms apart.
            if (now - owed.handedAt < HAND_AGAIN_AFTER_MS) continue;
            Object world = owed.world.get();
            Object chunk = owed.chunk.get();
            // A collected world reads as null, which fails the instanceof test, so an owed chunk
            // whose level is gone is dropped without being counted as given up.
            if (!(world instanceof BlockGetter) || chunk == null
                    || !holds((BlockGetter) world, owed.chunkX, owed.chunkZ)) {
                each.remove();
                continue;
            }
            // Tries are checked before they are raised. A chunk is therefore handed again at most
            // 10 times after its first hand-over, 11 hand-overs in all, and is given up at the
            // next look after that.
            if (owed.tries >= HAND_AGAIN_MOST) {
                each.remove();
                GIVEN_UP.incrementAndGet();
                continue;
            }
            owed.tries++;
            owed.handedAt = now;
            HANDED_AGAIN.incrementAndGet();
            handOver(world, chunk);
        }
    }

    /** A block's record was cleared: forget its remembered color, and hand
     *  the chunk over again if anything changed. */
    public static void cleared(Object world, Object chunk, int x, int y, int z, boolean wasRecorded) {
        if (plugin == null) return;
        // The arithmetic shift floors toward negative infinity, so x = -1 lands in chunk -1 and x
        // = 16 lands in chunk 1.
        boolean forgot = forget(chunkKey(x >> 4, z >> 4), ErosionKey.packWorld(x, y, z), BY_CLEARED);
        // The chunk is handed over again if a remembered color was forgotten here, or if the block
        // had a record that is now gone.
        if (forgot || wasRecorded) painted(world, chunk, x >> 4, z >> 4);
    }

    /** A chunk's records were stated anew: forget remembered colors the new
     *  keys do not name, and hand the chunk over again if anything changed,
     *  including a key the previous overlay had and the new one lacks. */
    public static void restated(Object world, Object chunk, int chunkX, int chunkZ, int[] keys,
            ClientErosionCache.ChunkOverlay previous) {
        if (plugin == null) return;
        Set<Integer> listed = new HashSet<>();
        if (keys != null) {
            for (int key : keys) listed.add(key);
        }
        // A record now speaks for the chunk, so it no longer waits to be settled as bare.
        BARE.remove(chunkKey(chunkX, chunkZ));
        // A change is either a remembered color the new keys leave out, or, failing that, a key
        // the previous overlay had that the new keys lack. Null keys count as an empty list.
        boolean changed = forgetAllBut(chunkKey(chunkX, chunkZ), listed, BY_RESTATED) > 0;
        if (!changed && previous != null) {
            for (int i = 0; i < previous.size() && !changed; i++) {
                if (!listed.contains(previous.keyAt(i))) changed = true;
            }
        }
        if (changed) painted(world, chunk, chunkX, chunkZ);
    }

    /** A chunk that arrived with no record while colors were remembered
     *  for it. */
    private static final class Bare {
        final WeakReference<Object> world;
        final int chunkX, chunkZ;
        final long arrivedAt;

        Bare(Object world, int chunkX, int chunkZ, long arrivedAt) {
            this.world = new WeakReference<>(world);
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.arrivedAt = arrivedAt;
        }
    }

    private static final Map<Long, Bare> BARE = new ConcurrentHashMap<>();

    /** Note a chunk that arrived with no record, if colors are remembered
     *  for it and the overlay is shown. */
    public static void arrivedBare(Object world, Object chunk, int chunkX, int chunkZ) {
        if (plugin == null || !overlayShown()) return;
        Long key = chunkKey(chunkX, chunkZ);
        // Only chunks with something remembered wait to be settled. A chunk with nothing
        // remembered has nothing to forget.
        if (!REMEMBERED.containsKey(key)) return;
        BARE.put(key, new Bare(world, chunkX, chunkZ, clock.getAsLong()));
    }

    /** Settle bare chunks old enough: one still without a record and still
     *  held forgets its remembered colors and is handed over again. */
    static void settleBare(long now) {
        if (BARE.isEmpty()) return;
        // With the overlay off nothing is remembered, so nothing waits.
        if (!overlayShown()) {
            BARE.clear();
            return;
        }
        Iterator<Bare> each = BARE.values().iterator();
        while (each.hasNext()) {
            Bare bare = each.next();
            if (now - bare.arrivedAt < BARE_AFTER_MS) continue;
            // Removed before any check, so each bare arrival is settled at most once, whether or
            // not anything ends up forgotten.
            each.remove();
            // A record arrived meanwhile.
            if (ClientErosionCache.get().overlay(bare.chunkX, bare.chunkZ) != null) continue;
            Object world = bare.world.get();
            Object chunk = world instanceof BlockGetter
                    ? heldChunk((BlockGetter) world, bare.chunkX, bare.chunkZ) : null;
            if (chunk == null) continue;
            // Handed over again only when at least one remembered color was actually forgotten.
            if (forgetAllBut(chunkKey(bare.chunkX, bare.chunkZ), null, BY_BARE) <= 0) continue;
            painted(world, chunk, bare.chunkX, bare.chunkZ);
        }
    }

    /** Forget every remembered color. A clear owed to the overlay switch
     *  while the overlay is off is kept as its answer and forgets nothing. */
    public static void forgetAll() {
        // The order matters: takeClearOwed is always called first, so one owed clear is used up
        // even while the overlay is shown. Only while the overlay is off does that clear forget
        // nothing.
        if (TrmtNetwork.takeClearOwed() && !overlayShown()) {
            KEPT_AS_ANSWER.incrementAndGet();
            return;
        }
        forgetAll(BY_ALL);
    }

    /** Clears kept as the switch's answer. */
    private static final AtomicInteger KEPT_AS_ANSWER = new AtomicInteger();

    private static void forgetAll(AtomicInteger why) {
        // The count is taken and zeroed first, so the forgotten totals match what was remembered
        // before the clear.
        int had = REMEMBERED_COUNT.getAndSet(0);
        REMEMBERED.clear();
        BARE.clear();
        if (had > 0) {
            FORGOTTEN.addAndGet(had);
            why.addAndGet(had);
        }
    }

    public static boolean optsIn(Object state) {
        WRAPPED.incrementAndGet();
        // Every state offered is counted, but only ghost states opt in and are recorded as opted.
        if (state instanceof BlockState bs && ModBlocks.isGhost(bs.getBlock())) {
            OPTED_IN.incrementAndGet();
            OPTED_STATES.add(state);
            return true;
        }
        return false;
    }

    /** Whether a ghost is worn at the block: one a record gives, or, where
     *  the chunk is not held, one remembered. Nothing is worn with the
     *  overlay off. */
    public static boolean wornAt(BlockGetter world, int x, int y, int z) {
        if (!overlayShown()) return false;
        forgetIfAnotherWorld(world);
        int given = colorOf(BlockGhost.mapColorAt(null, world, new BlockPos(x, y, z)));
        if (given != OWN) {
            remember(x, y, z, given);
            PUT_ON.incrementAndGet();
            return true;
        }
        // A held chunk with no record at this block has no ghost there, so only this exact
        // position's remembered color is forgotten.
        if (holds(world, x >> 4, z >> 4)) {
            forget(chunkKey(x >> 4, z >> 4), ErosionKey.packWorld(x, y, z), BY_HELD);
            return false;
        }
        // In a chunk that is not held, only a color remembered at this exact height counts.
        if (remembered(x, y, z) == null) return false;
        PUT_ON.incrementAndGet();
        return true;
    }

    /** The color far terrain should draw at the square, or OWN: the first
     *  color a record gives up the run, else, where the chunk is not held, a
     *  remembered one. Nothing is colored with the overlay off. */
    public static int colorAt(BlockGetter world, BlockState state, int x, int y, int z) {
        if (!overlayShown()) {
            WITHHELD.incrementAndGet();
            return OWN;
        }
        forgetIfAnotherWorld(world);
        boolean held = holds(world, x >> 4, z >> 4);
        // The scan covers y alone when there is no world. In a held chunk it runs to the top of
        // the non-air stack on y. Otherwise it runs to the level's top. For example, with y = 64,
        // blocks at 65 and 66 and air at 67, the scan covers 64 to 66.
        int top = world == null ? y : held ? runTop(world, x, y, z) : columnTop(world);
        // The lowest color found in the run wins, and it is remembered at the height where it was
        // found, not at y.
        for (int at = y; at <= top; at++) {
            int given = colorOf(BlockGhost.mapColorAt(state, world, new BlockPos(x, at, z)));
            if (given != OWN) {
                remember(x, at, z, given);
                FROM_RECORD.incrementAndGet();
                return given;
            }
        }
        // A held chunk with no record for the run no longer has a ghost
        // there, so what was remembered for it is forgotten.
        if (held) {
            // Only the heights that were scanned are forgotten. Remembered colors above the run
            // stay.
            forgetRun(x, y, top, z, BY_HELD);
            LEFT_OWN.incrementAndGet();
            return OWN;
        }
        // Takes the lowest remembered height in the run, the same order in which record colors are
        // chosen above.
        Integer kept = rememberedInRun(x, y, top, z);
        if (kept != null) {
            FROM_MEMORY.incrementAndGet();
            return kept;
        }
        LEFT_OWN.incrementAndGet();
        return OWN;
    }

    private static int columnTop(BlockGetter world) {
        return world.getMaxY();
    }

    /** The top of the unbroken stack of non-air blocks standing on y,
     *  capped at the level's top. */
    private static int runTop(BlockGetter world, int x, int y, int z) {
        int highest = columnTop(world);
        BlockPos.MutableBlockPos above = new BlockPos.MutableBlockPos();
        int top = y;
        while (top < highest && !world.getBlockState(above.set(x, top + 1, z)).isAir()) top++;
        return top;
    }

    /** The lowest remembered color in the square's column between from and
     *  to, or null. */
    private static Integer rememberedInRun(int x, int from, int to, int z) {
        Map<Integer, Integer> chunk = REMEMBERED.get(chunkKey(x >> 4, z >> 4));
        if (chunk == null) return null;
        Integer found = null;
        int lowest = Integer.MAX_VALUE;
        for (var each : chunk.entrySet()) {
            int key = each.getKey();
            int at = ErosionKey.y(key);
            if (inColumn(key, x, z) && at >= from && at <= to && at < lowest) {
                lowest = at;
                found = each.getValue();
            }
        }
        return found;
    }

    /** Forget every remembered color in the square's column between from
     *  and to; answers how many were forgotten. */
    private static int forgetRun(int x, int from, int to, int z, AtomicInteger why) {
        long chunkKey = chunkKey(x >> 4, z >> 4);
        Map<Integer, Integer> chunk = REMEMBERED.get(chunkKey);
        if (chunk == null) return 0;
        int forgot = 0;
        // Iterates over a copy, because forget removes keys from this map and may drop the map
        // from REMEMBERED altogether.
        for (Integer key : new ArrayList<>(chunk.keySet())) {
            int at = ErosionKey.y(key);
            if (inColumn(key, x, z) && at >= from && at <= to && forget(chunkKey, key, why)) forgot++;
        }
        return forgot;
    }

    private static boolean inColumn(int key, int x, int z) {
        // Masking gives the local coordinate for negative positions too: x = -1 gives 15 and x =
        // 17 gives 1.
        return ErosionKey.localX(key) == (x & 0xF) && ErosionKey.localZ(key) == (z & 0xF);
    }

    /** The ghost's color a record gives the block, or OWN. */
    public static int wornColorAt(BlockGetter world, int x, int y, int z) {
        return colorOf(BlockGhost.mapColorAt(null, world, new BlockPos(x, y, z)));
    }

    /** Whether the client holds the chunk: a record for it, or a loaded
     *  full chunk. */
    static boolean holds(BlockGetter world, int chunkX, int chunkZ) {
        if (ClientErosionCache.get().overlay(chunkX, chunkZ) != null) return true;
        return heldChunk(world, chunkX, chunkZ) != null;
    }

    /** The loaded full chunk, or null. */
    public static Object heldChunk(BlockGetter world, int chunkX, int chunkZ) {
        if (!(world instanceof LevelReader reader)) return null;
        // Passing false means no chunk is loaded or created. An EmptyLevelChunk is the placeholder
        // for a chunk that is not present, so it counts as not held.
        ChunkAccess chunk = reader.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
        return chunk == null || chunk instanceof EmptyLevelChunk ? null : chunk;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ClientErosionCache.chunkKey(chunkX, chunkZ);
    }

    private static Integer remembered(int x, int y, int z) {
        Map<Integer, Integer> chunk = REMEMBERED.get(chunkKey(x >> 4, z >> 4));
        return chunk == null ? null : chunk.get(ErosionKey.packWorld(x, y, z));
    }

    private static void remember(int x, int y, int z, int color) {
        Integer key = ErosionKey.packWorld(x, y, z);
        Long chunkKey = chunkKey(x >> 4, z >> 4);
        // The cap is not a rolling limit. Once 256 * 1024 = 262144 colors are remembered, a new
        // position clears every one and then adds itself, leaving the count at 1. Overwriting a
        // position already remembered never triggers the clear.
        if (REMEMBERED_COUNT.get() >= REMEMBERED_MOST && remembered(x, y, z) == null) forgetAll(BY_MOST);
        boolean[] added = new boolean[1];
        REMEMBERED.compute(chunkKey, (k, had) -> {
            Map<Integer, Integer> chunk = had == null ? new ConcurrentHashMap<>() : had;
            // The count rises only for a new position, so re-coloring a square leaves the count
            // unchanged.
            if (chunk.put(key, color) == null) added[0] = true;
            return chunk;
        });
        if (added[0]) REMEMBERED_COUNT.incrementAndGet();
    }

    private static boolean forget(long chunkKey, int key, AtomicInteger why) {
        Map<Integer, Integer> chunk = REMEMBERED.get(chunkKey);
        // Nothing is counted when the chunk or the key is absent. Callers read the false answer as
        // "nothing changed".
        if (chunk == null || chunk.remove(key) == null) return false;
        REMEMBERED_COUNT.decrementAndGet();
        FORGOTTEN.incrementAndGet();
        why.incrementAndGet();
        // The chunk is dropped only if its map is still empty when checked under the map's lock.
        // This keeps REMEMBERED free of empty maps, which arrivedBare relies on when it asks
        // whether anything is remembered for a chunk.
        if (chunk.isEmpty()) REMEMBERED.computeIfPresent(chunkKey, (k, m) -> m.isEmpty() ? null : m);
        return true;
    }

    /** Forget every remembered color of a chunk whose key is not in kept;
     *  a null kept forgets them all. */
    private static int forgetAllBut(long chunkKey, Set<Integer> kept, AtomicInteger why) {
        Map<Integer, Integer> chunk = REMEMBERED.get(chunkKey);
        if (chunk == null) return 0;
        int forgot = 0;
        for (Iterator<Integer> iter = chunk.keySet().iterator(); iter.hasNext(); ) {
            Integer key = iter.next();
            if (kept != null && kept.contains(key)) continue;
            iter.remove();
            forgot++;
        }
        if (forgot > 0) {
            // The counters are adjusted once, after the loop, by the number removed.
            REMEMBERED_COUNT.addAndGet(-forgot);
            FORGOTTEN.addAndGet(forgot);
            why.addAndGet(forgot);
        }
        if (chunk.isEmpty()) REMEMBERED.computeIfPresent(chunkKey, (k, m) -> m.isEmpty() ? null : m);
        return forgot;
    }

    /** A MapColor as RGB, or OWN for none. */
    static int colorOf(MapColor color) {
        if (color == null || color == MapColor.NONE) return OWN;
        // Masking keeps the low 24 RGB bits, so the result is always 0 to 0xFFFFFF and can never
        // equal OWN. A MapColor of 0x7F3F1F gives 0x7F3F1F.
        return color.col & 0xFFFFFF;
    }

    private static void forgetIfAnotherWorld(BlockGetter world) {
        // The check compares identity. The reference is weak so an old level can be collected.
        // Once it is collected, get() returns null and the next world with any level counts as
        // another world.
        if (world == null || rememberedIn.get() == world) return;
        forgetAll(BY_WORLD);
        // Owed clears belong to the previous world, so they are dropped along with its colors.
        TrmtNetwork.owesNoClear();
        rememberedIn = new WeakReference<>(world);
    }

    /** Called per far-terrain frame: follows the overlay switch, and at most
     *  once every HAND_AGAIN_EVERY_MS hands owed chunks again and settles
     *  bare ones. */
    public static void drawn() {
        FRAMES.incrementAndGet();
        followTheSwitch();
        long now = clock.getAsLong();
        // lastHandAgain starts at 0, so the first frame always runs. After that, owed and bare
        // chunks are looked at no more than once per HAND_AGAIN_EVERY_MS.
        if (now - lastHandAgain < HAND_AGAIN_EVERY_MS) return;
        lastHandAgain = now;
        handAgain(now);
        settleBare(now);
    }

    /** Remembered colors forgotten so far. */
    public static int forgotten() {
        return FORGOTTEN.get();
    }

    /** Far-terrain frames drawn so far. */
    public static int frames() {
        return FRAMES.get();
    }

    /** One line of counts for diagnostics. */
    public static String counts() {
        String refused = PUSH_REFUSED.get();
        return "states wrapped " + WRAPPED.get()
                + " (ghosts opted in " + OPTED_IN.get() + "), painted chunks handed over "
                + PUSHED.get() + (refused == null ? "" : " (first refusal: " + refused + ")")
                + ", ghosts put on squares " + PUT_ON.get()
                + ", squares colored from a record " + FROM_RECORD.get()
                + ", from memory " + FROM_MEMORY.get()
                + ", left to its own color " + LEFT_OWN.get()
                + ", remembered " + REMEMBERED_COUNT.get()
                + ", forgotten as healed " + (BY_CLEARED.get() + BY_RESTATED.get()
                + BY_BARE.get() + BY_ALL.get() + BY_HELD.get())
                + " (cleared " + BY_CLEARED.get()
                + ", restated " + BY_RESTATED.get()
                + ", arrived bare " + BY_BARE.get()
                + ", all cleared " + BY_ALL.get()
                + ", held with no record " + BY_HELD.get() + ")"
                + ", forgotten otherwise " + (BY_WORLD.get() + BY_MOST.get())
                + " (another world " + BY_WORLD.get()
                + ", past the most " + BY_MOST.get() + ")"
                + ", handed again " + HANDED_AGAIN.get()
                + " (owed " + OWED.size() + ", given up " + GIVEN_UP.get() + ")"
                + ", ghost states wrapped before the plugin bound " + WRAPPED_EARLY.size()
                + (WRAP_REFUSED.get() == null ? "" : " (first wrap refused: " + WRAP_REFUSED.get() + ")")
                + ", overlay switched " + SWITCHED.get()
                + " (far terrain drawn again " + REDRAWN.get()
                + (REDRAW_REFUSED.get() == null ? "" : ", first refusal: " + REDRAW_REFUSED.get())
                + "), colors withheld while switched off " + WITHHELD.get()
                + ", clears kept as the switch's answer " + KEPT_AS_ANSWER.get()
                + " (still owed " + TrmtNetwork.clearsOwed() + ")";
    }

    /** {times switched, far-terrain redraws, clears kept as the switch's
     *  answer, remembered colors forgotten as healed}. */
    public static int[] switchCounts() {
        return new int[]{SWITCHED.get(), REDRAWN.get(), KEPT_AS_ANSWER.get(),
                BY_CLEARED.get() + BY_RESTATED.get() + BY_BARE.get() + BY_ALL.get() + BY_HELD.get()};
    }

    /** null when the plugin opted in at least one of the mod's ghost
     *  states; otherwise the one sentence that says why far terrain will not
     *  show the ghost's color. */
    public static String whyNoGhost() {
        // The reasons are checked in a fixed order. Any opted ghost clears the message, early
        // wraps come next, and then no wrap event at all.
        if (OPTED_IN.get() > 0) return null;
        if (!WRAPPED_EARLY.isEmpty()) {
            return "Distant Horizons wrapped " + WRAPPED_EARLY.size()
                    + " state(s) of this mod's ghost before the plugin bound its events,"
                    + " and its API cannot wrap a state again";
        }
        if (WRAPPED.get() == 0) return "Distant Horizons fired no block-state-wrapped event at all,"
                + " so the plugin's binding never ran";
        return "Distant Horizons wrapped " + WRAPPED.get()
                + " block state(s) and no ghost among them, so it never read a chunk holding one";
    }

    /** Squares colored, from a record or from memory. */
    public static int colored() {
        return FROM_RECORD.get() + FROM_MEMORY.get();
    }

    /**
     * Also unbinds the plugin, restores the system clock and drops the clears owed in TrmtNetwork.
     */
    static void reset() {
        REMEMBERED.clear();
        REMEMBERED_COUNT.set(0);
        rememberedIn = new WeakReference<>(null);
        WRAPPED.set(0);
        OPTED_IN.set(0);
        FROM_RECORD.set(0);
        FROM_MEMORY.set(0);
        LEFT_OWN.set(0);
        FRAMES.set(0);
        PUSHED.set(0);
        PUT_ON.set(0);
        FORGOTTEN.set(0);
        BY_CLEARED.set(0);
        BY_RESTATED.set(0);
        BY_BARE.set(0);
        BY_ALL.set(0);
        BY_HELD.set(0);
        BY_WORLD.set(0);
        BY_MOST.set(0);
        BARE.clear();
        PUSH_REFUSED.set(null);
        OPTED_STATES.clear();
        WRAPPED_EARLY.clear();
        WRAP_REFUSED.set(null);
        OWED.clear();
        HANDED_AGAIN.set(0);
        GIVEN_UP.set(0);
        shownAtLastFrame = null;
        SWITCHED.set(0);
        REDRAWN.set(0);
        WITHHELD.set(0);
        REDRAW_REFUSED.set(null);
        KEPT_AS_ANSWER.set(0);
        TrmtNetwork.owesNoClear();
        // Zero lets the next drawn() look at owed and bare chunks at once.
        lastHandAgain = 0;
        clock = System::currentTimeMillis;
        plugin = null;
    }
}
