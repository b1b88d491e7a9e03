/*
 * Hands ServerEvents each server explosion: its level, centre, radius and the list of block
 * positions collected for it.
 */
package com.pelnolor.fabric.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.pelnolor.server.ServerEvents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports an explosion, its centre and radius, and the block positions it is about to act on. */
@Mixin(ServerExplosion.class)
public abstract class MixinExplosion
{
    /**
     * Runs just before explode calls interactsWithBlocks, where the local List<BlockPos> already
     * holds the positions. It therefore fires even when the explosion goes on not to affect
     * blocks.
     */
    @Inject(method = "explode", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/ServerExplosion;interactsWithBlocks()Z"))
    private void trmt$detonated(final CallbackInfoReturnable<Integer> callback, @Local final List<BlockPos> toBlow)
    {
        // The cast reaches the vanilla methods of the explosion this mixin is applied to.
        final ServerExplosion self = (ServerExplosion) (Object) this;
        final Vec3 centre = self.center();
        ServerEvents.exploded(self.level(), centre.x, centre.y, centre.z, self.radius(), toBlow);
    }
}
