// Stand-in for Distant Horizons' DhApiLevelLoadEvent: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Fired when Distant Horizons loads a level. */
public abstract class DhApiLevelLoadEvent {
    public abstract void onLevelLoad(DhApiEventParam<EventParam> event);

    public static class EventParam {
        public final IDhApiLevelWrapper levelWrapper;

        public EventParam(IDhApiLevelWrapper levelWrapper) {
            this.levelWrapper = levelWrapper;
        }
    }
}
