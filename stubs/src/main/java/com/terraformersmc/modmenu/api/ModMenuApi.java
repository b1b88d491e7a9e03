// Stand-in for Mod Menu's ModMenuApi: only what this mod calls.
package com.terraformersmc.modmenu.api;

/** A mod's {@code modmenu} entrypoint: what Mod Menu opens from the mod's row. */
public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
