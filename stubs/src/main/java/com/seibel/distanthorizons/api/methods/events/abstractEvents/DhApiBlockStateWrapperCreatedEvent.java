// Stand-in for Distant Horizons' DhApiBlockStateWrapperCreatedEvent: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Fired once per block state, when Distant Horizons first wraps it; handlers settle how it is drawn. */
public abstract class DhApiBlockStateWrapperCreatedEvent {
    public abstract void blockStateWrapperCreated(DhApiEventParam<EventParam> event);

    public static class EventParam {
        private final IDhApiBlockStateWrapper wrapper;
        private boolean allowApiColorOverride;
        private int opacity;

        public EventParam(IDhApiBlockStateWrapper wrapper, int opacity) {
            this.wrapper = wrapper;
            this.opacity = opacity;
        }

        public IDhApiBlockStateWrapper getBlockStateWrapper() {
            return wrapper;
        }

        /** Whether the colour override event is fired for this state. */
        public boolean getAllowApiColorOverride() {
            return allowApiColorOverride;
        }

        public void setAllowApiColorOverride(boolean allow) {
            allowApiColorOverride = allow;
        }

        public int getOpacity() {
            return opacity;
        }

        /** 0 (clear) to 16 (opaque). */
        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }
    }
}
