package com.pelnolor.fabric;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.pelnolor.client.gui.ConfigScreens;

/**
 * Mod Menu's entry point: opens the config screens.
 */
public final class FabricModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The method reference serves as the factory; Mod Menu hands it the parent screen.
        return ConfigScreens::open;
    }
}
