package com.pelnolor.util;

import com.pelnolor.Trmt;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;

/**
 * Moves work onto the game's main threads: the running server's, or the client's. Work is always
 * queued, even from the thread it goes to, so it runs in the order it was handed in.
 */
public final class MainThread {

    private MainThread() {
        // static only
    }

    /** Runs the work on the running server's thread; with no server running there is no one to do it. */
    public static void onServer(Runnable work) {
        MinecraftServer server = Trmt.runningServer();
        if (server == null) {
            Trmt.LOG.debug("No server runs, so work for its thread is dropped: {}", work);
            return;
        }
        server.tell(new TickTask(server.getTickCount(), work));
    }

    /** Runs the work on the client's thread, after the work handed in before it. */
    public static void onClient(Runnable work) {
        Minecraft.getInstance().tell(work);
    }
}
