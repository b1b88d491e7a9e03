// Stand-in for Distant Horizons' DhApiEventParam: only what this mod calls.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

/** What an event hands its handlers. */
public class DhApiEventParam<T> {
    public final T value;

    public DhApiEventParam(T value) {
        this.value = value;
    }
}
