// Stand-in for FML's ParallelDispatchEvent: only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** A loading phase the mods handle side by side; work they queue runs after it, in order, on the main thread. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new CopyOnWriteArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }

    /** The loader runs the queued work once the phase is over. */
    public void runQueuedWork() {
        for (Runnable work : queued) {
            work.run();
        }
        queued.clear();
    }
}
