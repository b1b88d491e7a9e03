// Stand-in for the game's TextureAtlasSprite: a named place on a texture atlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
