package com.pelnolor;

/**
 * The client, as common code sees it.
 *
 * <p>This class is loaded on dedicated servers too, so it names no client class: the client
 * module hands its own side in through {@link #use(Side)}. Until then there is no client, and
 * every answer is the empty one.
 */
public final class Client {

    /** What the client module answers for common code. */
    public interface Side {
        int ghostOriginAt(int x, int y, int z);

        short ghostRecordAt(Object level, int x, int y, int z);

        boolean onClientThread();

        void offerWearRestore(int chunks, long newestBackupMillis, boolean newerWorld, boolean mirrorHolds,
                boolean dataPutBack);
    }

    /**
     * Volatile so a side handed in on one thread is seen by callers on other threads.
     */
    private static volatile Side side;

    private Client() {}

    /**
     * Hands the client's side in.
     *
     * @param client the client module's answers.
     */
    public static void use(Side client) {
        side = client;
    }

    /**
     * The block-state id of the block a client ghost stands for.
     *
     * @return the id, or -1 when the square holds none or there is no client.
     */
    public static int ghostOriginAt(int x, int y, int z) {
        final Side client = side;
        return client == null ? -1 : client.ghostOriginAt(x, y, z);
    }

    /**
     * The packed wear record the client holds for a square.
     *
     * @param level the client's view of the level, typed loosely so this class names no client type.
     * @return the packed state, or 0 when none is held or there is no client.
     */
    public static short ghostRecordAt(Object level, int x, int y, int z) {
        final Side client = side;
        return client == null ? 0 : client.ghostRecordAt(level, x, y, z);
    }

    /**
     * Whether the calling thread is the client's own.
     *
     * @return false when there is no client.
     */
    public static boolean onClientThread() {
        final Side client = side;
        return client != null && client.onClientThread();
    }

    /**
     * Offers the player a restore of lost wear; nothing happens without a client.
     *
     * @param chunks how many chunks lost their wear.
     * @param newestBackupMillis when the newest backup was made, or -1 when there is none.
     */
    public static void offerWearRestore(int chunks, long newestBackupMillis, boolean newerWorld,
            boolean mirrorHolds, boolean dataPutBack) {
        final Side client = side;
        if (client != null) {
            client.offerWearRestore(chunks, newestBackupMillis, newerWorld, mirrorHolds, dataPutBack);
        }
    }
}
