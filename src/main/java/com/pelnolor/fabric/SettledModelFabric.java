package com.pelnolor.fabric;

import com.pelnolor.client.render.SettledModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fabric model wrapper of a block that stands on the ground: its quads are drawn lowered as deep
 * as the ground under it sank ({@link SettledModel#quadsAt}).
 */
public class SettledModelFabric extends WrapperBlockStateModel {

    public SettledModelFabric(BlockStateModel wrapped) {
        super(wrapped);
    }

    @Override
    public void emitQuads(QuadEmitter context, BlockAndTintGetter level, BlockPos pos, BlockState state,
                          RandomSource random, Predicate<Direction> cullTest) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        wrapped.collectParts(level, pos, state, random, parts);
        for (BlockStateModelPart part : parts) {
            // The six sides go through the cull test; the trailing null pass holds the quads no side culls.
            for (int at = 0; at <= 6; at++) {
                Direction side = at < 6 ? Direction.values()[at] : null;
                if (side != null && cullTest.test(side)) continue;
                for (BakedQuad quad : SettledModel.quadsAt(state, level, pos, part.getQuads(side))) {
                    context.cullFace(side);
                    context.fromBakedQuad(quad);
                    context.emit();
                }
            }
        }
    }
}
