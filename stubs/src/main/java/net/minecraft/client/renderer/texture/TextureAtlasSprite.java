// Stand-in for the game's TextureAtlasSprite: a named place on a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier atlasLocation;
    private final SpriteContents contents;

    public TextureAtlasSprite(Identifier atlasLocation, SpriteContents contents) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
    }

    /** The picture this place holds. */
    public SpriteContents contents() {
        return contents;
    }

    /** The atlas u of a fraction across this sprite; the stand-in sprite spans its whole picture. */
    public float getU(float fraction) {
        return fraction;
    }

    /** The atlas v of a fraction down this sprite. */
    public float getV(float fraction) {
        return fraction;
    }
}
