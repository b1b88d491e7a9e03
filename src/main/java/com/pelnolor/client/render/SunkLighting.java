package com.pelnolor.client.render;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.texture.SunkLight;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;

public final class SunkLighting {

    private SunkLighting() {}

    private static final AtomicLong LIT = new AtomicLong();

    /** A running count of lit blocks. */
    public static void noteLit() { LIT.incrementAndGet(); }

    public static long litCount() { return LIT.get(); }

    /**
        Light for the given top corners at the given height, sampled from the
        3x3x3 cells around the block.
     */
    public static float[][] topCorners(BlockAndTintGetter level, BlockState self, BlockPos pos, float height, float[][] corners) {
        final int[][][] sky = new int[3][3][3];
        final int[][][] block = new int[3][3][3];
        final boolean[][][] passes = new boolean[3][3][3];
        final float[][][] ao = new float[3][3][3];
        for (int dx = 0; dx <= 2; dx++) {
            for (int dy = 0; dy <= 2; dy++) {
                for (int dz = 0; dz <= 2; dz++) {
                    // Index 1 on each axis is the block itself, so dx of 0 is the cell to the
                    // west.
                    final BlockPos at = pos.offset(dx - 1, dy - 1, dz - 1);
                    final BlockState cell = level.getBlockState(at);
                    final int brightness = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, cell, at);
                    // Packed light keeps block light in the low half and sky light in the high
                    // half, each level shifted up four bits; 0x00F00050 reads sky 15 and block 5.
                    sky[dx][dy][dz] = brightness >> 20 & 0xF;
                    block[dx][dy][dz] = brightness >> 4 & 0xF;
                    // Dampening of 15 stops all light; anything less lets some through.
                    passes[dx][dy][dz] = lightBlock(level, cell, at) < 15;
                    ao[dx][dy][dz] = cell.getShadeBrightness(level, at);
                }
            }
        }
        //A block that is not solid is open on all six sides.
        final boolean through = !self.isSolidRender();
        final boolean[] open = {through, through, through, through, through, through};
        final float[][] out = new float[corners.length][];
        for (int i = 0; i < corners.length; i++) {
            out[i] = SunkLight.topCorner(sky, block, passes, ao, open, corners[i][0], height, corners[i][1]);
        }
        return out;
    }

    /**
        How much light one cell blocks: a ghost answers for its position,
        other blocks give their own dampening.
     */
    private static int lightBlock(BlockAndTintGetter level, BlockState cell, BlockPos at) {
        if (cell.getBlock() instanceof BlockGhost ghost) return ghost.getLightBlock(cell, level, at);
        return cell.getLightDampening();
    }

    /**
        The brighter block light and the brighter sky light of two packed
        values, each taken on its own and packed again.
     */
    public static int brighterOf(int packed, int cell) {
        // Block and sky are compared apart; 0x00F00050 with 0x00300080 gives 0x00F00080.
        final int block = Math.max(packed & 0xFFFF, cell & 0xFFFF);
        final int sky = Math.max(packed >>> 16, cell >>> 16);
        return block | sky << 16;
    }

    /**
        A ghost that receives no light at all is closed to light.
     */
    public static boolean closedToLight(boolean ghost, int packedLight) {
        // Zero means both sky and block light are zero.
        return ghost && packedLight == 0;
    }

    /**
        Whether light passes the block. A ghost that receives no light does
        not; everything else keeps the given answer.
     */
    public static boolean lightPermeable(boolean permeable, BlockState state, BlockAndTintGetter level, BlockPos pos) {
        // A false answer, or no level or position to look at, is returned unchanged.
        if (!permeable || level == null || pos == null) return permeable;
        // Every block but a ghost stays permeable here.
        if (!(state.getBlock() instanceof BlockGhost)) return true;
        final int light = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, state, pos);
        return !closedToLight(true, light);
    }
}
