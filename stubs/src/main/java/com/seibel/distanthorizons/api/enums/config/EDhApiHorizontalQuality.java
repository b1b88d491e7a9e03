// Stand-in for Distant Horizons' EDhApiHorizontalQuality: only what this mod calls.
package com.seibel.distanthorizons.api.enums.config;

/** How finely far terrain is drawn across. */
public enum EDhApiHorizontalQuality {
    EXTREME
}
