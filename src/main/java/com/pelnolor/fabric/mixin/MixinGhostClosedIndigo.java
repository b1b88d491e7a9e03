/*
 * Alters Indigo's ambient-occlusion calculation so that ghost blocks get their light-permeability
 * answer from SunkLighting. It does this by redirecting every isLightPermeable call inside
 * computeFace.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.render.SunkLighting;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Lets ghost blocks decide their light permeability in Indigo's ambient occlusion. */
@Mixin(targets = "net.fabricmc.fabric.impl.client.indigo.renderer.aocalc.AoCalculator")
public abstract class MixinGhostClosedIndigo
{
    @Shadow
    private BlockAndTintGetter level;

    @Shadow
    private BlockState state;

    @Shadow
    private BlockPos pos;

    @Shadow
    @Final
    private BlockPos.MutableBlockPos searchPos;

    /**
     * require = 0 lets the game run without this redirect if computeFace or the call cannot be
     * found, instead of failing to load.
     */
    @Redirect(
        method = "computeFace(Lnet/fabricmc/fabric/impl/client/indigo/renderer/aocalc/AoFaceData;Lnet/minecraft/core/Direction;ZLnet/minecraft/core/Direction;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;isLightPermeable()Z"),
        require = 0)
    private boolean trmt$closeDarkGhost(final BlockState asked)
    {
        final boolean permeable = asked.isLightPermeable();
        // Only a permeable answer can change here; a non-permeable one, or a missing level or
        // search position, returns vanilla's answer.
        if (!permeable || level == null || searchPos == null) return permeable;
        if (!(asked.getBlock() instanceof BlockGhost)) return permeable;
        // Where this was asked — sampled at the neighbour, or at the centre for itself.
        final BlockPos at = (asked == state && level.getBlockState(searchPos) != asked) ? pos : searchPos;
        // When the asked state is the block being shaded and searchPos does not hold it, the
        // centre position is used; otherwise the sampled neighbour is. SunkLighting gets the
        // vanilla answer and that position.
        return SunkLighting.lightPermeable(permeable, asked, level, at);
    }
}
