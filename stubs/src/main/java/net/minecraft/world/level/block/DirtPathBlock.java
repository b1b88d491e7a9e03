// Stand-in for the game's DirtPathBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DirtPathBlock extends Block {
    /** A pixel lower than a full block. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 15, 16);

    public DirtPathBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPE;
    }
}
