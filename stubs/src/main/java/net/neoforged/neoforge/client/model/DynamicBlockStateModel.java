// Stand-in for NeoForge's DynamicBlockStateModel: only what this mod calls.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A block-state model whose parts depend on where it is drawn; equal geometry keys share their geometry. */
public interface DynamicBlockStateModel extends BlockStateModel {
    @Override
    Object createGeometryKey(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random);
}
