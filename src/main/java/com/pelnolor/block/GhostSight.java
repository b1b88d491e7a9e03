package com.pelnolor.block;

import com.pelnolor.Client;
import com.pelnolor.client.model.GhostDust;
import com.pelnolor.erosion.ErosionState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The work of {@link BlockGhost}'s members that take client types, apart from the block, so that
 * only a client ever loads it.
 */
final class GhostSight {

    /** The sides {@link BlockGhost#outlineAt} reads, as x and z steps: south, west, north, east. */
    private static final int[][] SIDES = {{0, 1}, {-1, 0}, {0, -1}, {1, 0}};

    private GhostSight() {
    }

    static int outlineAt(BlockAndTintGetter level, BlockPos pos, int origin) {
        if (origin < 0 || level == null || pos == null) {
            return 0;
        }
        Block covered = Block.stateById(origin).getBlock();
        int outline = 0;
        for (int side = 0; side < SIDES.length; side++) {
            // A worn neighbour is a ghost, so the origin's own block beside the square is unworn.
            if (level.getBlockState(pos.offset(SIDES[side][0], 0, SIDES[side][1])).is(covered)) {
                outline |= 1 << side;
            }
        }
        return outline;
    }

    static boolean snowedAt(BlockAndTintGetter level, BlockPos pos) {
        // As grass asks it: snow, a snow block or powder snow right above.
        return level != null && pos != null && level.getBlockState(pos.above()).is(BlockTags.SNOW);
    }

    static List<AABB> stairBoxesAt(BlockAndTintGetter level, BlockPos pos, int origin) {
        BlockState stair = BlockGhost.stairFor(origin);
        return stair == null ? null : stair.getShape(level, pos).toAabbs();
    }

    static int lightBlock(BlockGhost ghost, boolean stair, BlockState state, BlockAndTintGetter level, BlockPos pos) {
        BlockPos at = ghost.inWorld(level, pos);
        int origin = Client.ghostOriginAt(at.getX(), at.getY(), at.getZ());
        BlockState covered = origin < 0 ? null : stair ? BlockGhost.stairFor(origin) : Block.stateById(origin);
        // Unknown ground, or a ghost recorded as its own origin, blocks as this state does.
        return covered == null || covered.getBlock() instanceof BlockGhost ? state.getLightDampening()
                : covered.getLightDampening();
    }

    static boolean hitEffects(BlockGhost ghost, BlockState state, Level level, BlockPos pos, ParticleEngine engine) {
        short record = recordAt(ghost, level, pos);
        // The side hit is the one the player looks at; without it the game draws its own.
        if (!BlockGhost.shows(record) || !(Minecraft.getInstance().hitResult instanceof BlockHitResult hit)
                || !pos.equals(hit.getBlockPos())) {
            return false;
        }
        GhostDust.hold(ErosionState.familyOf(record));
        try {
            engine.crack(pos, hit.getDirection());
        } finally {
            GhostDust.release();
        }
        return true;
    }

    static boolean destroyEffects(BlockGhost ghost, BlockState state, Level level, BlockPos pos, ParticleEngine engine) {
        short record = recordAt(ghost, level, pos);
        if (!BlockGhost.shows(record)) {
            return false;
        }
        GhostDust.hold(ErosionState.familyOf(record));
        try {
            engine.destroy(pos, state);
        } finally {
            GhostDust.release();
        }
        return true;
    }

    private static short recordAt(BlockGhost ghost, Level level, BlockPos pos) {
        BlockPos at = ghost.inWorld(level, pos);
        return Client.ghostRecordAt(level, at.getX(), at.getY(), at.getZ());
    }
}
