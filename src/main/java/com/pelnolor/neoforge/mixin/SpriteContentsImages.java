package com.pelnolor.neoforge.mixin;

import com.mojang.blaze3d.platform.NativeImage;
import com.pelnolor.client.texture.SpriteImages;

import net.minecraft.client.renderer.texture.SpriteContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets a sprite's decoded images, one per mip level, be read as {@link SpriteImages}. */
@Mixin(SpriteContents.class)
public interface SpriteContentsImages extends SpriteImages
{
    @Override
    @Accessor("byMipLevel")
    NativeImage[] trmt$images();
}
