// Stand-in for the game's Util: only what this mod calls.
package net.minecraft.util;

import net.minecraft.resources.Identifier;

public final class Util {
    private Util() {
    }

    /** The language key of a registered thing, such as {@code enchantment.minecraft.sharpness}. */
    public static String makeDescriptionId(String kind, Identifier id) {
        return id == null ? kind + ".unregistered_sadface" : kind + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
