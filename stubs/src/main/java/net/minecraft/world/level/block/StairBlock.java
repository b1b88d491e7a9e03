// Stand-in for the game's StairBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class StairBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
    /**
     * The game sets this from neighbouring stairs on placement and neighbour updates; nothing here
     * does, so it stays STRAIGHT unless set directly.
     */
    public static final EnumProperty<StairsShape> SHAPE = BlockStateProperties.STAIRS_SHAPE;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public StairBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(getStateDefinition().any().setValue(FACING, Direction.NORTH).setValue(HALF, Half.BOTTOM)
                .setValue(SHAPE, StairsShape.STRAIGHT).setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, HALF, SHAPE, WATERLOGGED);
    }

    /** The half slab, and the step above or below it on the side the stair faces (straight, whatever its shape). */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        boolean top = state.getValue(HALF) == Half.TOP;
        VoxelShape slab = top ? Block.box(0, 8, 0, 16, 16, 16) : Block.box(0, 0, 0, 16, 8, 16);
        double y0 = top ? 0 : 8;
        // In the game an outer corner keeps only a quarter step and an inner corner adds a
        // quarter; here both get the full half-width step.
        switch (state.getValue(FACING)) {
            case SOUTH:
                return Shapes.or(slab, Block.box(0, y0, 8, 16, y0 + 8, 16));
            case WEST:
                return Shapes.or(slab, Block.box(0, y0, 0, 8, y0 + 8, 16));
            case EAST:
                return Shapes.or(slab, Block.box(8, y0, 0, 16, y0 + 8, 16));
            default:
                return Shapes.or(slab, Block.box(0, y0, 0, 16, y0 + 8, 8));
        }
    }
}
