package com.pelnolor.neoforge.mixin;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.block.GhostInherit;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.extensions.IBlockExtension;

import org.spongepowered.asm.mixin.Mixin;

/**
 * A ghost block sustains a plant as the block it covers would; with nothing
 * to ask, it gives the default answer.
 */
@Mixin(BlockGhost.class)

public abstract class MixinGhostSustainsPlant implements IBlockExtension
{

    @Override

    public TriState canSustainPlant(
        BlockState state, BlockGetter level, BlockPos soil, Direction facing, BlockState plant)
    {
        // The covered block is asked with the view askCovered hands over.
        TriState covered = GhostInherit.askCovered(
            (BlockGhost) (Object) this, level, soil,
            (under, view) -> under.canSustainPlant(view, soil, facing, plant));
        // A null answer from askCovered becomes DEFAULT.
        return covered == null ? TriState.DEFAULT : covered;
    }

}
