// Stand-in for the game's PreparableReloadListener: only what this mod and the stand-in server call.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Something a reload of the packs runs: it prepares off the game thread, then applies on it. */
public interface PreparableReloadListener {
    CompletableFuture<Void> reload(ResourceManager manager, Executor background, Executor game);
}
