// Stand-in for Distant Horizons' EDhApiMaxHorizontalResolution: only what this mod calls.
package com.seibel.distanthorizons.api.enums.config;

/** The finest far-terrain cell. */
public enum EDhApiMaxHorizontalResolution {
    BLOCK
}
