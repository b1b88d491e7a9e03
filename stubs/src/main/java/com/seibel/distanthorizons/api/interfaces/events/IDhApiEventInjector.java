// Stand-in for Distant Horizons' IDhApiEventInjector: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.events;

/** Binds handlers to Distant Horizons' events. */
public interface IDhApiEventInjector {
    /** Binds a handler, a subclass of the abstract event class, to that event. */
    <T> void bind(Class<T> event, T handler);
}
