/*
 * After each pack repository is built, it replaces the repository's sources with the set
 * WearPackSource.alongside derives from them. The wear pack's source then sits beside the sources
 * the repository was given.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.client.texture.WearPackSource;

import java.util.Set;

import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.RepositorySource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Offers the worn pictures' pack to every pack repository; it offers nothing until sheets are planned. */
@Mixin(PackRepository.class)
public abstract class MixinPackRepository
{
    /**
     * Mutable lets the constructor hook below reassign this field.
     */
    @Shadow
    @Mutable
    private Set<RepositorySource> sources;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void trmt$offerWearPack(CallbackInfo callback)
    {
        // The hook runs at the constructor's return, so the original sources are already in place.
        this.sources = WearPackSource.alongside(this.sources);
    }
}
