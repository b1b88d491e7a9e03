// Stand-in for Distant Horizons' DhApiTerrainDataPoint: only what this mod calls.
package com.seibel.distanthorizons.api.objects.data;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

/** One stored stretch of a far-terrain column: a block from one height to another. */
public final class DhApiTerrainDataPoint {
    public final byte detailLevel;
    public final int bottomYBlockPos;
    public final int topYBlockPos;
    public final IDhApiBlockStateWrapper blockStateWrapper;

    public DhApiTerrainDataPoint(byte detailLevel, int bottomYBlockPos, int topYBlockPos,
            IDhApiBlockStateWrapper blockStateWrapper) {
        this.detailLevel = detailLevel;
        this.bottomYBlockPos = bottomYBlockPos;
        this.topYBlockPos = topYBlockPos;
        this.blockStateWrapper = blockStateWrapper;
    }
}
