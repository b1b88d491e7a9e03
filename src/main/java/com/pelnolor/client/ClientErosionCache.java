package com.pelnolor.client;

import com.pelnolor.erosion.ErosionKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

/**
 * The wear the server sent this client: per chunk, the squares that show wear or give light, each
 * with the block state it stands for. Read from any thread; changed on the client thread in the
 * order the server sent it, and a chunk's overlay is replaced whole, so a reader never sees one
 * half changed.
 */
public final class ClientErosionCache {
    private static final ClientErosionCache INSTANCE = new ClientErosionCache();

    /** Chunk key -> overlay. A chunk without records has none. */
    private final Map<Long, ChunkOverlay> chunks = new ConcurrentHashMap<>();

    private ClientErosionCache() {
    }

    public static ClientErosionCache get() {
        return INSTANCE;
    }

    /** This cache's key of a chunk: x in the high half, z in the low. */
    public static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | (chunkZ & 0xFFFFFFFFL);
    }

    /** The packed state the server sent for the square; 0 when none. */
    public short stateAt(int x, int y, int z) {
        ChunkOverlay overlay = overlay(x >> 4, z >> 4);
        int at = overlay == null ? -1 : overlay.indexOf(ErosionKey.packWorld(x, y, z));
        return at < 0 ? 0 : overlay.states[at];
    }

    /** The block-state id the square's ghost stands for; below 0 when unknown. */
    public int originAt(int x, int y, int z) {
        ChunkOverlay overlay = overlay(x >> 4, z >> 4);
        int at = overlay == null ? -1 : overlay.indexOf(ErosionKey.packWorld(x, y, z));
        return at < 0 ? -1 : overlay.origins[at];
    }

    /** The light the square's record gives, 0 to 15; 0 when none. */
    public int lightAt(int x, int y, int z) {
        ChunkOverlay overlay = overlay(x >> 4, z >> 4);
        int at = overlay == null ? -1 : overlay.indexOf(ErosionKey.packWorld(x, y, z));
        return at < 0 ? 0 : overlay.lights[at];
    }

    /** The chunk's overlay, or null when it holds no record. */
    public ChunkOverlay overlay(int chunkX, int chunkZ) {
        return chunks.get(chunkKey(chunkX, chunkZ));
    }

    /**
     * A chunk's records arrived whole and replace what was held for it. Restated records were
     * sent anew for a chunk already sent; otherwise the chunk has just come into view, with no
     * records when it arrived bare.
     */
    public void chunkArrived(int chunkX, int chunkZ, boolean restated, int[] keys, short[] states, int[] origins,
            byte[] lights) {
        long key = chunkKey(chunkX, chunkZ);
        ChunkOverlay overlay = ChunkOverlay.of(keys, states, origins, lights);
        ChunkOverlay previous = overlay == null ? chunks.remove(key) : chunks.put(key, overlay);
        Object world = Minecraft.getInstance().level;
        Object chunk = heldChunk(world, chunkX, chunkZ);
        if (restated) {
            DistantColors.restated(world, chunk, chunkX, chunkZ, overlay == null ? new int[0] : overlay.keys.clone(),
                    previous);
        } else if (overlay == null) {
            DistantColors.arrivedBare(world, chunk, chunkX, chunkZ);
        } else {
            DistantColors.painted(world, chunk, chunkX, chunkZ);
        }
        OverlayArrivals.chunk(chunkX, chunkZ);
    }

    /**
     * Squares of one chunk changed together; a state of 0 clears a square's wear. Each keeps the
     * light it had.
     */
    public void squaresArrived(int chunkX, int chunkZ, int[] keys, short[] states, int[] origins) {
        if (keys.length == 0) {
            return;
        }
        long key = chunkKey(chunkX, chunkZ);
        ChunkOverlay overlay = chunks.get(key);
        List<Integer> cleared = new ArrayList<>();
        List<Boolean> wasRecorded = new ArrayList<>();
        boolean painted = false;
        for (int i = 0; i < keys.length; i++) {
            int at = overlay == null ? -1 : overlay.indexOf(keys[i]);
            if (states[i] == 0) {
                cleared.add(keys[i]);
                wasRecorded.add(at >= 0 && overlay.states[at] != 0);
            } else {
                painted = true;
            }
            overlay = ChunkOverlay.with(overlay, keys[i], states[i], origins[i], at < 0 ? 0 : overlay.lights[at]);
        }
        keep(key, overlay);
        // The far terrain hears of the change only once the overlay holds it.
        Object world = Minecraft.getInstance().level;
        Object chunk = heldChunk(world, chunkX, chunkZ);
        for (int i = 0; i < cleared.size(); i++) {
            BlockPos at = position(chunkX, chunkZ, cleared.get(i));
            DistantColors.cleared(world, chunk, at.getX(), at.getY(), at.getZ(), wasRecorded.get(i));
        }
        if (painted) {
            DistantColors.painted(world, chunk, chunkX, chunkZ);
        }
        BlockPos first = position(chunkX, chunkZ, keys[0]);
        if (keys.length == 1) {
            OverlayArrivals.block(first);
        } else {
            OverlayArrivals.batch(first);
        }
    }

    /** A square's light changed; its state stays. */
    public void lightArrived(int x, int y, int z, int light) {
        long key = chunkKey(x >> 4, z >> 4);
        ChunkOverlay overlay = chunks.get(key);
        int at = overlay == null ? -1 : overlay.indexOf(ErosionKey.packWorld(x, y, z));
        keep(key, ChunkOverlay.with(overlay, ErosionKey.packWorld(x, y, z), at < 0 ? 0 : overlay.states[at],
                at < 0 ? -1 : overlay.origins[at], (byte) light));
        OverlayArrivals.block(new BlockPos(x, y, z));
    }

    /** Forgets every record, after what arrived before; the far terrain forgets its colors too. */
    public void worldReplaced() {
        ClearsInPacketOrder.worldReplaced(this::forgetAll);
    }

    /** Forgets a chunk the client let go of, after what arrived before. */
    public void chunkForgotten(int chunkX, int chunkZ) {
        ClearsInPacketOrder.chunkForgotten(chunkX, chunkZ, (x, z) -> chunks.remove(chunkKey(x, z)));
    }

    private void forgetAll() {
        List<Long> had = new ArrayList<>(chunks.keySet());
        chunks.clear();
        DistantColors.forgetAll();
        // Each chunk that showed wear is drawn again without it.
        for (long key : had) {
            OverlayArrivals.chunk((int) (key >> 32), (int) key);
        }
    }

    private void keep(long key, ChunkOverlay overlay) {
        if (overlay == null) {
            chunks.remove(key);
        } else {
            chunks.put(key, overlay);
        }
    }

    private static BlockPos position(int chunkX, int chunkZ, int key) {
        return new BlockPos((chunkX << 4) + ErosionKey.localX(key), ErosionKey.y(key),
                (chunkZ << 4) + ErosionKey.localZ(key));
    }

    /** The client's loaded chunk, handed to the far terrain with the world; null when not held. */
    private static Object heldChunk(Object world, int chunkX, int chunkZ) {
        return world instanceof BlockGetter ? DistantColors.heldChunk((BlockGetter) world, chunkX, chunkZ) : null;
    }

    /**
     * One chunk's records, sorted by key, never changed once made. A record shows wear (a state
     * other than 0) or gives light.
     */
    public static final class ChunkOverlay {
        /** The four arrays run in step. */
        final int[] keys;
        final short[] states;
        final int[] origins;
        final byte[] lights;

        private ChunkOverlay(int[] keys, short[] states, int[] origins, byte[] lights) {
            this.keys = keys;
            this.states = states;
            this.origins = origins;
            this.lights = lights;
        }

        public int size() {
            return keys.length;
        }

        /** The {@link ErosionKey} key of the i-th record. */
        public int keyAt(int i) {
            return keys[i];
        }

        /** Where the key is, or below 0 when absent. */
        int indexOf(int key) {
            return Arrays.binarySearch(keys, key);
        }

        /** The records that show wear or give light, sorted; null when none does. */
        static ChunkOverlay of(int[] keys, short[] states, int[] origins, byte[] lights) {
            // The key goes in the high half and its place in the low, so sorting orders by key.
            long[] order = new long[keys.length];
            int count = 0;
            for (int i = 0; i < keys.length; i++) {
                if (states[i] != 0 || lights[i] != 0) {
                    order[count++] = (long) keys[i] << 32 | i;
                }
            }
            if (count == 0) {
                return null;
            }
            Arrays.sort(order, 0, count);
            ChunkOverlay made = new ChunkOverlay(new int[count], new short[count], new int[count], new byte[count]);
            for (int i = 0; i < count; i++) {
                int from = (int) order[i];
                made.keys[i] = keys[from];
                made.states[i] = states[from];
                made.origins[i] = origins[from];
                made.lights[i] = lights[from];
            }
            return made;
        }

        /** The overlay, which may be null, with one square set: left out when it keeps nothing. */
        static ChunkOverlay with(ChunkOverlay overlay, int key, short state, int origin, byte light) {
            int[] keys = overlay == null ? new int[0] : overlay.keys;
            int at = Arrays.binarySearch(keys, key);
            boolean kept = state != 0 || light != 0;
            int size = keys.length + (at >= 0 ? (kept ? 0 : -1) : (kept ? 1 : 0));
            if (size == 0) {
                return null;
            }
            // The place the square takes: where it is, or where it goes in.
            int place = at >= 0 ? at : -at - 1;
            ChunkOverlay made = new ChunkOverlay(new int[size], new short[size], new int[size], new byte[size]);
            int to = 0;
            for (int from = 0; from <= keys.length; from++) {
                if (from == place && kept) {
                    made.keys[to] = key;
                    made.states[to] = state;
                    made.origins[to] = origin;
                    made.lights[to++] = light;
                }
                if (from == keys.length || (from == place && at >= 0)) {
                    continue;
                }
                made.keys[to] = keys[from];
                made.states[to] = overlay.states[from];
                made.origins[to] = overlay.origins[from];
                made.lights[to++] = overlay.lights[from];
            }
            return made;
        }
    }
}
