// Stand-in for Distant Horizons' IDhApiWorldProxy: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.world;

/** The levels Distant Horizons has loaded. */
public interface IDhApiWorldProxy {
    boolean worldLoaded();

    Iterable<IDhApiLevelWrapper> getAllLoadedLevelWrappers();

    /** The level of a single-player world; null when none. */
    IDhApiLevelWrapper getSinglePlayerLevel();
}
