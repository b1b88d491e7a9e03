// Stand-in for Distant Horizons' DhApiBlockColorOverrideEvent: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Fired for each block whose state allows it, when its far-terrain colour is worked out. */
public abstract class DhApiBlockColorOverrideEvent {
    public abstract void onBlockColorOverridden(DhApiEventParam<EventParam> event);

    public static class EventParam {
        private final IDhApiBlockStateWrapper wrapper;
        private final IDhApiLevelWrapper level;
        private final int x;
        private final int y;
        private final int z;
        private int argb;

        public EventParam(IDhApiBlockStateWrapper wrapper, IDhApiLevelWrapper level, int x, int y, int z, int argb) {
            this.wrapper = wrapper;
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.argb = argb;
        }

        public IDhApiBlockStateWrapper getBlockStateWrapper() {
            return wrapper;
        }

        public IDhApiLevelWrapper getLevelWrapper() {
            return level;
        }

        public int getBlockPosX() {
            return x;
        }

        public int getBlockPosY() {
            return y;
        }

        public int getBlockPosZ() {
            return z;
        }

        public int getAlpha() {
            return argb >>> 24;
        }

        /** The colour as it stands, alpha in the top byte. */
        public int getColor() {
            return argb;
        }

        public void setColor(int alpha, int red, int green, int blue) {
            argb = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
        }
    }
}
