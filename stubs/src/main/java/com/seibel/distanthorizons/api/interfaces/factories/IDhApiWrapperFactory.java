// Stand-in for Distant Horizons' IDhApiWrapperFactory: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.factories;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

/** Makes Distant Horizons' wrappers of game objects. */
public interface IDhApiWrapperFactory {
    /** The wrapper of the block state in {@code objects[0]}. */
    IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level);
}
