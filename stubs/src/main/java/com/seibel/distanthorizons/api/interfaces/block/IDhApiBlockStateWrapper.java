// Stand-in for Distant Horizons' IDhApiBlockStateWrapper: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.block;

/** Distant Horizons' wrapper of a game block state. */
public interface IDhApiBlockStateWrapper {
    Object getWrappedMcObject();

    boolean isAir();

    boolean isLiquid();

    String getSerialString();
}
