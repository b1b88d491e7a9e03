// Stand-in for Distant Horizons' IDhApiRenderProxy: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.objects.DhApiResult;

/** Distant Horizons' drawing. */
public interface IDhApiRenderProxy {
    /** Drops what was built for drawing, so far terrain is built again. */
    DhApiResult<Boolean> clearRenderDataCache();
}
