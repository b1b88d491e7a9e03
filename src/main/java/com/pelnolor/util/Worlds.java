package com.pelnolor.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block reads and writes on a world by plain coordinates.
 */
public final class Worlds {

    /** The level event of a block breaking: its sound and its particles. */
    private static final int BREAK_EFFECT = 2001;

    private Worlds() {
        // static only
    }

    /** The block state at a position. */
    public static BlockState stateAt(Level world, int x, int y, int z) {
        return world.getBlockState(new BlockPos(x, y, z));
    }

    /** Whether a position lies within the world's height and its chunk is loaded. */
    public static boolean loaded(Level world, int x, int y, int z) {
        return y >= world.getMinY() && y <= world.getMaxY() && chunkLoaded(world, x >> 4, z >> 4);
    }

    /** Whether the chunk at chunk coordinates is loaded. */
    public static boolean chunkLoaded(Level world, int chunkX, int chunkZ) {
        return world.hasChunk(chunkX, chunkZ);
    }

    /** Plays the sound and particles of the block breaking at a position, as a player's digging does. */
    public static void playBreakEffect(Level world, int x, int y, int z, BlockState state) {
        world.levelEvent(BREAK_EFFECT, new BlockPos(x, y, z), Block.getId(state));
    }

    /** Turns a position to air, telling the neighbours and the players who see it. */
    public static void setToAir(Level world, int x, int y, int z) {
        world.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
    }

    /** Whether a block state's collision shape fills its whole cube. */
    public static boolean fullCube(BlockState state) {
        return state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }
}
