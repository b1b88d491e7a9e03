package com.pelnolor.neoforge;

import com.pelnolor.client.render.SettledModel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DynamicBlockStateModel;

/**
 * The model of a block that stands on the ground, on NeoForge: its parts are drawn lowered as deep as the ground
 * under it sank.
 */
public class SettledModelNeoForge implements DynamicBlockStateModel
{
    private final BlockStateModel wrapped;

    public SettledModelNeoForge(BlockStateModel wrapped)
    {
        this.wrapped = wrapped;
    }

    /** Blocks of one kind on ground sunk to different depths are not the same geometry. */
    @Override
    public Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random)
    {
        return SettledModel.geometryKey(wrapped.createGeometryKey(level, pos, state, random),
            SettledModel.dropAt(state, level, pos));
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random, List<BlockStateModelPart> parts)
    {
        List<BlockStateModelPart> own = new ArrayList<>();
        wrapped.collectParts(level, pos, state, random, own);
        SettledModel.lowerParts(own, SettledModel.dropAt(state, level, pos), parts, SettledModel.LoweredPart::new);
    }

    @Override
    public Material.Baked particleMaterial()
    {
        return wrapped.particleMaterial();
    }

    @Override
    public Material.Baked particleMaterial(BlockAndTintGetter level, BlockPos pos, BlockState state)
    {
        return wrapped.particleMaterial(level, pos, state);
    }

    @Override
    public int materialFlags()
    {
        return wrapped.materialFlags();
    }
}
