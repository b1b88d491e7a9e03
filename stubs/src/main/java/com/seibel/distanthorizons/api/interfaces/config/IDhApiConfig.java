// Stand-in for Distant Horizons' IDhApiConfig: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.config;

import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig;

/** Distant Horizons' settings. */
public interface IDhApiConfig {
    IDhApiGraphicsConfig graphics();
}
