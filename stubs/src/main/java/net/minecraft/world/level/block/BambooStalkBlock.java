// Stand-in for the game's BambooStalkBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BambooStalkBlock extends Block {
    public BambooStalkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The thin stalk in the middle of the block. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Block.box(6.5, 0, 6.5, 9.5, 16, 9.5);
    }
}
