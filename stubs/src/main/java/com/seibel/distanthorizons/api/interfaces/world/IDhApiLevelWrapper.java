// Stand-in for Distant Horizons' IDhApiLevelWrapper: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.world;

/** Distant Horizons' wrapper of a game level. */
public interface IDhApiLevelWrapper {
    Object getWrappedMcObject();
}
