package com.pelnolor.neoforge.mixin;

import com.pelnolor.neoforge.GhostSeat;

import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seats the square being drawn on vanilla's block path, which asks models for their parts without a level and
 * position, so the ghost model (GhostModelNeoForge) can still tell which square it draws.
 */
@Mixin(ModelBlockRenderer.class)
public abstract class MixinBlockRenderDispatcher
{
    private static final String TESSELATE = "tesselateBlock(Lnet/minecraft/client/renderer/block/BlockAndTintGetter;"
        + "Lnet/minecraft/client/renderer/block/dispatch/BlockStateModel;Lnet/minecraft/world/level/block/state/BlockState;"
        + "Lnet/minecraft/core/BlockPos;ZLnet/minecraft/util/RandomSource;Ljava/util/List;)V";

    @Inject(method = TESSELATE, at = @At("HEAD"))
    private void trmt$seat(BlockAndTintGetter level, BlockStateModel model, BlockState state, BlockPos pos,
        boolean checkSides, RandomSource random, List<BakedQuad> quads, CallbackInfo callback)
    {
        GhostSeat.seat(level, pos);
    }

    /** Empties the seat once the block is drawn, so no later ask reads a square it was not asked about. */
    @Inject(method = TESSELATE, at = @At("RETURN"))
    private void trmt$unseat(BlockAndTintGetter level, BlockStateModel model, BlockState state, BlockPos pos,
        boolean checkSides, RandomSource random, List<BakedQuad> quads, CallbackInfo callback)
    {
        GhostSeat.seat(null, null);
    }
}
