// Stand-in for Mod Menu itself: keeps the config screen factory each mod's "modmenu" entrypoint gives, and opens a
// mod's config screen from its row of the mod list.
package com.terraformersmc.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;

public final class ModMenu {
    private final Map<String, ConfigScreenFactory<?>> factories = new LinkedHashMap<>();

    /** A mod's {@code modmenu} entrypoint, asked once for its factory. */
    public void entrypoint(String modId, ModMenuApi api) {
        factories.put(modId, api.getModConfigScreenFactory());
    }

    /** The mod's config screen over {@code parent}; null when the mod offers none. */
    public Screen configScreen(String modId, Screen parent) {
        ConfigScreenFactory<?> factory = factories.get(modId);
        return factory == null ? null : factory.create(parent);
    }
}
