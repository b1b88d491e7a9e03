// Stand-in for the game's Material: only what this mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A texture a model names; Baked is it found on its atlas. */
public final class Material {
    private Material() {
    }

    /** A sprite, and whether it is always drawn translucent. */
    public record Baked(TextureAtlasSprite sprite, boolean forceTranslucent) {
    }
}
