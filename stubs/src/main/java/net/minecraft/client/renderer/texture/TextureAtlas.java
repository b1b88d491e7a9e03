// Stand-in for the game's TextureAtlas: only what this mod and the stand-in client call.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The sprites stitched into one atlas, by name. */
public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private final Identifier location;
    private volatile Map<Identifier, TextureAtlasSprite> sprites = Map.of();
    private volatile TextureAtlasSprite missing;

    public TextureAtlas(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    /** Takes the sprites of a finished stitch in place of the last ones. */
    public void upload(SpriteLoader.Preparations preparations) {
        Map<Identifier, TextureAtlasSprite> made = new HashMap<>();
        for (SpriteContents contents : preparations.contents()) {
            made.put(contents.name(), new TextureAtlasSprite(location, contents));
        }
        missing = new TextureAtlasSprite(location, MissingTextureAtlasSprite.create());
        sprites = made;
    }

    /** The sprite of a name, or the missing sprite when the atlas holds none. */
    public TextureAtlasSprite getSprite(Identifier name) {
        TextureAtlasSprite sprite = sprites.get(name);
        return sprite != null ? sprite : missing;
    }
}
