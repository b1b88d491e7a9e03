// Stand-in for the game's AtlasIds: only what this mod calls.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

/** The names of the game's atlases. */
public final class AtlasIds {
    public static final Identifier BLOCKS = Identifier.withDefaultNamespace("blocks");

    private AtlasIds() {
    }
}
