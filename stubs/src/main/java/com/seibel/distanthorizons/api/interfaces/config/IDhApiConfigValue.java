// Stand-in for Distant Horizons' IDhApiConfigValue: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.config;

/** One setting; a value set through the API stands over the player's until cleared. */
public interface IDhApiConfigValue<T> {
    void setValue(T value, String caller);

    void clearValue();
}
