// Stand-in for the game's SimplePreparableReloadListener: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload listener that prepares one value in the background and applies it on the game thread. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(ResourceManager manager, Executor background, Executor game) {
        return CompletableFuture.supplyAsync(() -> prepare(manager, ProfilerFiller.EMPTY), background)
                .thenAcceptAsync(prepared -> apply(prepared, manager, ProfilerFiller.EMPTY), game);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
