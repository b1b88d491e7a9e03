// Stand-in for Mod Menu's ConfigScreenFactory: only what this mod calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Makes a mod's settings screen over the mod list. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
