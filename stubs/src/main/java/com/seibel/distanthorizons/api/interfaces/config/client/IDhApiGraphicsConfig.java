// Stand-in for Distant Horizons' IDhApiGraphicsConfig: only what this mod calls.
package com.seibel.distanthorizons.api.interfaces.config.client;

import com.seibel.distanthorizons.api.enums.config.EDhApiHorizontalQuality;
import com.seibel.distanthorizons.api.enums.config.EDhApiMaxHorizontalResolution;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;

/** The drawing settings. */
public interface IDhApiGraphicsConfig {
    IDhApiConfigValue<Integer> chunkRenderDistance();

    IDhApiFogConfig fog();

    IDhApiConfigValue<EDhApiHorizontalQuality> horizontalQuality();

    IDhApiConfigValue<EDhApiMaxHorizontalResolution> maxHorizontalResolution();
}
