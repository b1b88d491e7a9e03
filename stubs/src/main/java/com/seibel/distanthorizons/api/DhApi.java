// Stand-in for Distant Horizons' DhApi: only what this mod calls.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo;
import com.seibel.distanthorizons.api.interfaces.events.IDhApiEventInjector;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;

/** The API's entry: the event bus at once, the rest once Distant Horizons has set itself up. */
public final class DhApi {
    private DhApi() {}

    /** Set by Distant Horizons when it starts. */
    public static IDhApiEventInjector events;

    public static String getModVersion() {
        return "2.3.0";
    }

    public static int getApiMajorVersion() {
        return 4;
    }

    public static int getApiMinorVersion() {
        return 0;
    }

    public static int getApiPatchVersion() {
        return 0;
    }

    /** Parts that are null until Distant Horizons has set them up. */
    public static final class Delayed {
        private Delayed() {}

        public static IDhApiWrapperFactory wrapperFactory;
        public static IDhApiWorldProxy worldProxy;
        public static IDhApiTerrainDataRepo terrainRepo;
        public static IDhApiRenderProxy renderProxy;
        public static IDhApiConfig configs;
    }
}
