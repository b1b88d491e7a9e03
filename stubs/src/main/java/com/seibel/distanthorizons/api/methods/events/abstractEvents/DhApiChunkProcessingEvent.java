// Stand-in for Distant Horizons' DhApiChunkProcessingEvent: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Fired for each block Distant Horizons reads while it turns a chunk into far terrain. */
public abstract class DhApiChunkProcessingEvent {
    public abstract void blockOrBiomeChangedDuringChunkProcessing(DhApiEventParam<EventParam> event);

    public static class EventParam {
        public final IDhApiLevelWrapper levelWrapper;
        public final int chunkX;
        public final int chunkZ;
        public final int relativeBlockPosX;
        public final int blockPosY;
        public final int relativeBlockPosZ;
        public final IDhApiBlockStateWrapper currentBlock;
        private IDhApiBlockStateWrapper blockOverride;

        public EventParam(IDhApiLevelWrapper levelWrapper, int chunkX, int chunkZ, int relativeBlockPosX, int blockPosY,
                int relativeBlockPosZ, IDhApiBlockStateWrapper currentBlock) {
            this.levelWrapper = levelWrapper;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            this.relativeBlockPosX = relativeBlockPosX;
            this.blockPosY = blockPosY;
            this.relativeBlockPosZ = relativeBlockPosZ;
            this.currentBlock = currentBlock;
        }

        /** Stores this block instead of the one read; null keeps the one read. */
        public void setBlockOverride(IDhApiBlockStateWrapper block) {
            blockOverride = block;
        }

        public IDhApiBlockStateWrapper getBlockOverride() {
            return blockOverride;
        }
    }
}
