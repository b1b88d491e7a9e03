// Stand-in for Distant Horizons' DhApiAfterRenderEvent: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

/** Fired after each frame of far terrain is drawn. */
public abstract class DhApiAfterRenderEvent {
    public abstract void afterRender(DhApiEventParam<Void> event);
}
