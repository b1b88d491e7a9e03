// Stand-in for the game's TickTask: only what this mod calls.
package net.minecraft.server;

/** Work queued for the server thread on a given tick. */
public class TickTask implements Runnable {
    private final Runnable runnable;

    /** The tick it was queued on is not kept: the stand-in server runs its queue on the next tick. */
    public TickTask(int tick, Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
