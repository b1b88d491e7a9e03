// Stand-in for the game's PistonStructureResolver: the line of blocks a piston pushes or pulls.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

public class PistonStructureResolver {
    /** The most blocks one piston moves. */
    public static final int MAX_PUSH_DEPTH = 12;

    private final Level level;
    private final BlockPos start;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos piston, Direction facing, boolean extending) {
        this.level = level;
        this.pushDirection = extending ? facing : facing.getOpposite();
        this.start = extending ? piston.relative(facing) : piston.relative(facing, 2);
    }

    /** Finds the blocks in the line; false when the line cannot move. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos at = start;
        while (true) {
            BlockState state = level.getBlockState(at);
            if (state.isAir()) {
                return true;
            }
            // Unlike the game, a reaction that forbids pushing, an immovable block or the build
            // limit never stops the line here, and slime or honey drag in no side neighbours.
            PushReaction reaction = state.getPistonPushReaction();
            if (reaction == PushReaction.POPPED) {
                toDestroy.add(at);
                return true;
            }
            if (toPush.size() >= MAX_PUSH_DEPTH) {
                return false;
            }
            toPush.add(at);
            at = at.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
