// Stand-in for the game's BlockHitResult: only what this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A block met, and the side of it met. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction side;
    private final boolean miss;

    private BlockHitResult(Vec3 location, Direction side, BlockPos pos, boolean miss) {
        super(location);
        this.pos = pos;
        this.side = side;
        this.miss = miss;
    }

    /** A block met at a point of its side. */
    public static BlockHitResult hit(Vec3 location, Direction side, BlockPos pos) {
        return new BlockHitResult(location, side, pos, false);
    }

    /** Nothing met up to the end of the look. */
    public static BlockHitResult miss(Vec3 location, Direction side, BlockPos pos) {
        return new BlockHitResult(location, side, pos, true);
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Direction getDirection() {
        return side;
    }
}
