// Stand-in for Distant Horizons' IDhApiTerrainDataRepo: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.data;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;

/** Distant Horizons' stored far terrain. */
public interface IDhApiTerrainDataRepo {
    DhApiResult<DhApiTerrainDataPoint> getSingleDataPointAtBlockPos(IDhApiLevelWrapper level, int x, int y, int z,
            IDhApiTerrainDataCache cache);

    IDhApiTerrainDataCache createSoftCache();

    /** Reads the chunk in {@code objects[0]} (of the level in {@code objects[1]}) again. */
    DhApiResult<Void> overwriteChunkDataAsync(IDhApiLevelWrapper level, Object[] objects);
}
