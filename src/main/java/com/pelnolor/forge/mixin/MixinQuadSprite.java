/*
 * Mixes QuadSprite into every BakedQuad, so a quad cast to QuadSprite returns its own shadowed
 * final sprite field through trmt$quadSprite.
 */
package com.pelnolor.forge.mixin;

import com.pelnolor.client.texture.QuadSprite;

import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(BakedQuad.class)
public abstract class MixinQuadSprite implements QuadSprite
{
  @Shadow @Final protected TextureAtlasSprite field_187509_d;

  @Override
  public TextureAtlasSprite trmt$quadSprite()
  {
    return field_187509_d;
  }
}
