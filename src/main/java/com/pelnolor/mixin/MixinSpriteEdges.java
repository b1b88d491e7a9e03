/*
 * Accessor mixin whose four setters Mixin generates to write a TextureAtlasSprite's edge fields;
 * SpriteEdges.inset casts sprites to this interface to overwrite them.
 */
package com.pelnolor.mixin;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@SideOnly(Side.CLIENT)
@Mixin(TextureAtlasSprite.class)
public interface MixinSpriteEdges {

    @Accessor("minU")
    void trmt$setMinU(float value);

    @Accessor("maxU")
    void trmt$setMaxU(float value);

    @Accessor("minV")
    void trmt$setMinV(float value);

    @Accessor("maxV")
    void trmt$setMaxV(float value);
}
