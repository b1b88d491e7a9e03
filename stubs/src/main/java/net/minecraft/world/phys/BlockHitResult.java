// Stand-in for the game's BlockHitResult: only what this mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A block met, and the side of it met. */
public class BlockHitResult extends HitResult {
    private final BlockPos pos;
    private final Direction side;

    public BlockHitResult(BlockPos pos, Direction side) {
        this.pos = pos;
        this.side = side;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public Direction getDirection() {
        return side;
    }
}
