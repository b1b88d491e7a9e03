/*
 * Hooks SpriteLoader.loadAndStitch and stitch, acting only for the block atlas. At HEAD it keeps
 * the resource manager and atlas info and calls beforeBlockStitch. It also wraps the executor so
 * that WearTextures plans the wear sprites from the atlas's sprite sources first, and when
 * stitching starts it reports the sprite contents and mip level. The two unique fields carry the
 * HEAD arguments to the planning lambda, which runs later on the executor.
 */
package com.pelnolor.neoforge.mixin;

import com.pelnolor.client.texture.WearTextures;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Plans the wear sprites while the block atlas is loaded and stitched.
 */
@Mixin(SpriteLoader.class)
public abstract class MixinSpriteLoader 
{

    /**
     * The atlas this loader builds.
     */
    @Shadow 

    @Final 
    private Identifier location;

    /**
     * Kept from HEAD so the background plan can load the atlas's sprite sources.
     */
    @Unique 
    private ResourceManager trmt$manager;

    /**
     * The atlas info identifier, used to load the block atlas's sprite source list.
     */
    @Unique 
    private Identifier trmt$atlasInfo;

    @Inject(method = "loadAndStitch(Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/resources/Identifier;ILjava/util/concurrent/Executor;Ljava/util/Set;)Ljava/util/concurrent/CompletableFuture;",
        at = @At("HEAD"))
    private void trmt$planWearSprites(ResourceManager manager, Identifier atlasInfo, int mipLevel, 
        Executor executor, Set<?> metadata, CallbackInfoReturnable<CompletableFuture<SpriteLoader.Preparations>> callback) 
    {
        //Block atlas only.
        if (!TextureAtlas.LOCATION_BLOCKS.equals(this.location)) 
        {
            // For other atlases the fields stay unset and no wear planning happens.
            return;
        }

        this.trmt$manager = manager;
        this.trmt$atlasInfo = atlasInfo;
        // Called once per block-atlas load, before any background work starts.
        WearTextures.beforeBlockStitch();
    }

    /**
     * Wraps the block atlas's executor so that the wear sprites are planned
     * first, from the atlas's own sprite sources.
     */
    @ModifyVariable(method = "loadAndStitch(Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/resources/Identifier;ILjava/util/concurrent/Executor;Ljava/util/Set;)Ljava/util/concurrent/CompletableFuture;",
        at = @At("HEAD"), argsOnly = true)
    private Executor trmt$planInTheBackground(Executor executor) 
    {
        if (!TextureAtlas.LOCATION_BLOCKS.equals(this.location)) 
        {
            // Non-block atlases get their executor back unchanged.
            return executor;
        }

        // The lambda reads the two fields when it runs, not when it is built. The loaded source
        // list is cast to the accessor interface to reach its sources.
        return WearTextures.planningFirst(executor, () -> 
            WearTextures.beginBlockStitch(
                this.trmt$manager,
                ((SpriteResourceLoaderSources) SpriteSourceList.load(
                    this.trmt$manager, 
                    this.trmt$atlasInfo)).trmt$sources())
        );
    }

    /**
     * Reports the sprites stitched into the block atlas.
     */
    @Inject(require = 0, method = "stitch", at = @At("HEAD"))
    private void trmt$countStitchedSprites(
        List<SpriteContents> contents, int mipLevel, Executor executor,
        CallbackInfoReturnable<SpriteLoader.Preparations> callback) 
    {
        // require = 0 lets loading continue if the stitch target is missing; only the block atlas
        // is reported.
        if (!TextureAtlas.LOCATION_BLOCKS.equals(this.location)) 
        {
            return;
        }

        // Receives the contents exactly as passed to stitch, before the atlas is laid out.
        WearTextures.noteStitched(contents, mipLevel);
    }
}
