package com.pelnolor.neoforge.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.render.SunkLighting;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets {@link SunkLighting} decide whether a ghost block lets light through
 * when NeoForge's ambient occlusion calculator asks. Targeted by name;
 * {@code require = 0} leaves the calculator as it is if the target is gone.
 */
@Mixin(targets = "net.neoforged.neoforge.client.model.ao.FullFaceCalculator")

public abstract class MixinGhostClosedEnhancedLighter
{

    /**
     * The position the calculator is sampling.
     */
    @Shadow 

    @Final 
    BlockPos.MutableBlockPos scratchPos;

    /**
     * Ghost blocks the calculator sees as light-permeable are asked again at
     * their position; every other state keeps the original answer.
     */
    @WrapOperation(method = "calculateFaceUncached", 
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;isLightPermeable()Z"),
        require = 0)
    private boolean trmt$closeDarkGhost(
        BlockState asked, Operation<Boolean> original,
        @Local(argsOnly = true) BlockAndTintGetter level, @Local(argsOnly = true) BlockPos renderedPos, 
        @Local(argsOnly = true, ordinal = 0) Direction direction, @Local(argsOnly = true) boolean sampleOutside) 
    {
        boolean permeable = original.call(asked);

        // Only a true answer can be changed; false, a missing level or sample position, and every
        // non-ghost block pass through unchanged.
        if (!permeable || level == null || this.scratchPos == null || !(asked.getBlock() instanceof BlockGhost)) 
        {
            return permeable;
        }

        //The sampled position if it holds this state, else the neighbour or the rendered block itself.
        BlockPos at = level.getBlockState(this.scratchPos) == asked ? this.scratchPos
            : sampleOutside ? renderedPos.relative(direction)
            : renderedPos;
        // The original answer goes along, and SunkLighting decides at the chosen position. The
        // state check above is an identity comparison.
        return SunkLighting.lightPermeable(permeable, asked, level, at);
    }

}
