// Stand-in for Distant Horizons' IDhApiTerrainDataCache: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.data;

/** A cache handed to terrain reads; the reads may keep what they load in it. */
public interface IDhApiTerrainDataCache {
}
