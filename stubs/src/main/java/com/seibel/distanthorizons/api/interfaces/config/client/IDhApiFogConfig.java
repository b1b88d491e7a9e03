// Stand-in for Distant Horizons' IDhApiFogConfig: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.config.client;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;

/** The fog settings. */
public interface IDhApiFogConfig {
    IDhApiConfigValue<Boolean> enableDhFog();
}
