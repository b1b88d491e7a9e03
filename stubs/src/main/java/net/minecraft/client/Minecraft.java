// Stand-in for the game's Minecraft (the client): only what this mod calls.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The world the client plays in; null out of a world. */
    public volatile ClientLevel level;
    /** The player the client plays; null out of a world. */
    public volatile LocalPlayer player;
    /** Draws the world's sections; null out of a world. */
    public volatile LevelRenderer levelExtractor;

    /** What the player looks at; null when nothing. */
    public volatile net.minecraft.world.phys.HitResult hitResult;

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
