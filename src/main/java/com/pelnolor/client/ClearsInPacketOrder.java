package com.pelnolor.client;

import com.pelnolor.util.MainThread;

/**
 * Runs every clear of client-held world and chunk state on the client's main thread.
 *
 * @see com.pelnolor.util.MainThread
 */
public final class ClearsInPacketOrder {

    /**
     * The chunk clear gets only the chunk's coordinates, captured when the clear is asked for.
     */
    public interface ChunkClear {
        void forget(int chunkX, int chunkZ);
    }

    private ClearsInPacketOrder() {
    }

    public static void worldReplaced(final Runnable forgetWorld) {
        MainThread.onClient(forgetWorld);
    }

    /**
     * The coordinates are copied into the lambda now, so the clear uses the values of this call
     * even when it runs later.
     */
    public static void chunkForgotten(final int chunkX, final int chunkZ, final ChunkClear clear) {
        MainThread.onClient(() -> clear.forget(chunkX, chunkZ));
    }
}
