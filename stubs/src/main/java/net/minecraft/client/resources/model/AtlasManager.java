// Stand-in for the game's AtlasManager: only what this mod and the stand-in client call.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;

/** The client's atlases, by atlas name. */
public class AtlasManager {
    private final Map<Identifier, TextureAtlas> atlases = Map.of(AtlasIds.BLOCKS, new TextureAtlas(TextureAtlas.LOCATION_BLOCKS));

    public TextureAtlas getAtlasOrThrow(Identifier name) {
        TextureAtlas atlas = atlases.get(name);
        if (atlas == null) {
            throw new IllegalArgumentException("no atlas " + name);
        }
        return atlas;
    }
}
