// Stand-in for the game's Minecraft (the client): only what this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Queues work for the client thread; it runs when the client next runs its tasks, in the order queued. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work on the calling thread, the client's, as the client does every frame. */
    public void runAllTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
    }
}
