// Stand-in for the game's RepositorySource: only what this mod calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Offers packs to a repository each time it reloads. */
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
