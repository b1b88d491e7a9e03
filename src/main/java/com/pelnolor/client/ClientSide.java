package com.pelnolor.client;

import com.pelnolor.Client;
import com.pelnolor.client.gui.GuiWearRestore;
import com.pelnolor.client.render.SettledModel;
import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.config.TrmtConfig;

import net.minecraft.client.Minecraft;

/**
 * The client behind {@link Client}, and the client's per-tick driver: the loader calls the static
 * steps each client tick, on leaving a world and as chunks load.
 */
public final class ClientSide implements Client.Side {
    /** True while off-world, so the next tick in a world begins a visit; a game starts off-world. */
    private static boolean arriving = true;

    @Override
    public int ghostOriginAt(int x, int y, int z) {
        return ClientErosionCache.get().originAt(x, y, z);
    }

    /** The client holds one world's wear, so the level asked about is the one it plays in. */
    @Override
    public short ghostRecordAt(Object level, int x, int y, int z) {
        return ClientErosionCache.get().stateAt(x, y, z);
    }

    @Override
    public boolean onClientThread() {
        return Minecraft.getInstance().isSameThread();
    }

    @Override
    public void offerWearRestore(int chunks, long newestBackupMillis, boolean newerWorld, boolean mirrorHolds,
            boolean dataPutBack) {
        GuiWearRestore.offer(chunks, newestBackupMillis, newerWorld, mirrorHolds, dataPutBack);
    }

    /** Each client tick in a world. */
    public static void tick() {
        if (arriving) {
            arriving = false;
            // Told once a game session; the first visit decides.
            SnapshotNotice.joined(Minecraft.getInstance());
        }
        UnbuiltSections.settleTick();
    }

    /** The first tick after leaving a world: what belonged to that visit is let go. */
    public static void leaveWorld() {
        OlderServerNotice.leave();
        boolean held = ClientSettingsHeld.held();
        ClientSettingsHeld.release();
        if (held) {
            TrmtConfig.reread();
        }
        UnbuiltSections.get().clear();
        SettledModel.forget();
        // Also forgets the far terrain's colors, after what arrived before.
        ClientErosionCache.get().worldReplaced();
    }

    /** Each client tick out of a world: the next tick in one begins a new visit. */
    public static void idleTick() {
        arriving = true;
    }

    /** A chunk loaded on the client: the wear held for it is drawn with it. */
    public static void chunkLoaded(int chunkX, int chunkZ) {
        OverlayArrivals.chunk(chunkX, chunkZ);
    }
}
