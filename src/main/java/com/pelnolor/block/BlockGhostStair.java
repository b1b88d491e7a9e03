/*
 * Ghost stair block whose light occlusion copies the shape of a stair state resolved from the
 * ghost origin at its position. It falls back to the inherited ghost shape when no state is found
 * or the lookup throws. It also offers a static check for whether a block renders as solid, plus
 * two thread-safe counters.
 */
package com.pelnolor.block;

import com.pelnolor.Client;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockGhostStair extends BlockGhost {

    public BlockGhostStair() {
        super("ghost_stair", true);
    }

    public boolean useShapeForLightOcclusion(BlockState state) {
        return true;
    }

    public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) {
        // The position is remapped through inWorld first, so the origin lookup uses the remapped
        // coordinates.
        pos = inWorld(world, pos);

        BlockState stair = lightStair(Client.ghostOriginAt(pos.getX(), pos.getY(), pos.getZ()));

        // Null means there is no stair to copy, so the inherited one-argument shape is used.
        if (stair == null) {
            return this.getOcclusionShape(state);
        }

        try {
            return stair.getOcclusionShape();
        } catch (RuntimeException awkwardBlock) {
            return this.getOcclusionShape(state);
        }
    }

    public static boolean solidRenderAt(
        BlockState state,
        BlockGetter world,
        BlockPos pos
    ) {
        // Only ghost stairs get a position-aware answer: they count as solid only when the copied
        // shape fills the whole cube.
        if (state.getBlock() instanceof BlockGhostStair stair) {
            try {
                return Block.isShapeFullBlock(
                    stair.getOcclusionShape(state, world, pos)
                );
            } catch (RuntimeException awkwardBlock) {
                return state.isSolidRender();
            }
        }
        return state.isSolidRender();
    }

    private static final AtomicLong READ_AT_SQUARE = new AtomicLong();

    public static void noteReadAtSquare() {
        READ_AT_SQUARE.incrementAndGet();
    }

    public static long readAtSquareCount() {
        return READ_AT_SQUARE.get();
    }

    /**
     * The sum is not an atomic snapshot while other threads are still incrementing.
     */
    private static final LongAdder LIT_BY_VANILLA = new LongAdder();

    public static void noteLitByVanilla() {
        LIT_BY_VANILLA.increment();
    }

    public static long litByVanillaCount() {
        return LIT_BY_VANILLA.sum();
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return super.getOcclusionShape(state);
    }
}
