package com.pelnolor.neoforge.mixin;

import java.util.List;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the sprite sources an atlas's source list loaded. */
@Mixin(SpriteSourceList.class)
public interface SpriteResourceLoaderSources
{
    @Accessor("sources")
    List<SpriteSource> trmt$sources();
}
