package com.pelnolor.fabric.mixin;

import com.pelnolor.erosion.LegacyChunkEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps the entities of a chunk saved before they moved out of chunks through the chunk's upgrade. */
@Mixin(ServerLevel.class)
public abstract class MixinChunkUpgrade
{
    @Inject(method = "upgradeChunkTag", at = @At("HEAD"))
    private static void trmt$keep(final CompoundTag raw, final CallbackInfoReturnable<CompoundTag> callback)
    {
        LegacyChunkEntities.keep(raw);
    }

    /** Runs on every return, so a keep is always paired with its restore. */
    @Inject(method = "upgradeChunkTag", at = @At("RETURN"))
    private static void trmt$restore(final CompoundTag raw, final CallbackInfoReturnable<CompoundTag> callback)
    {
        LegacyChunkEntities.restore(callback.getReturnValue());
    }
}
