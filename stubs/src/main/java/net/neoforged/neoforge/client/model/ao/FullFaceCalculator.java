// Stand-in for NeoForge's FullFaceCalculator: only what this mod's mixin targets.
package net.neoforged.neoforge.client.model.ao;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smooth lighting of a block's full faces: each corner of a face blends the light and shade of the cell in front of
 * the face, the two cells beside it at that corner, and the cell diagonal to it — the diagonal only where light gets
 * there past one of the two beside.
 */
public class FullFaceCalculator {
    private final BlockPos.MutableBlockPos scratchPos = new BlockPos.MutableBlockPos();
    /** The last face's packed light and shade at each of its four corners. */
    final int[] light = new int[4];
    final float[] ao = new float[4];

    private void calculateFaceUncached(BlockAndTintGetter level, BlockPos pos, Direction direction, boolean sampleOutside) {
        BlockPos center = sampleOutside ? pos.relative(direction) : pos;
        Direction[] sides = new Direction[4];
        int n = 0;
        for (Direction side : Direction.values()) {
            if (side.getAxis() != direction.getAxis()) {
                sides[n++] = side;
            }
        }
        // Round the face: each side followed by one beside it, so side i and i + 1 meet at corner i.
        Direction[] round = {sides[0], sides[2], sides[1], sides[3]};
        int[] sideLight = new int[4];
        float[] shade = new float[4];
        boolean[] open = new boolean[4];
        for (int i = 0; i < 4; i++) {
            BlockState cell = sample(level, center.relative(round[i]));
            sideLight[i] = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, cell, scratchPos);
            shade[i] = cell.getShadeBrightness(level, scratchPos);
            open[i] = cell.isLightPermeable();
        }
        BlockState front = sample(level, center);
        int frontLight = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, front, scratchPos);
        float frontShade = front.getShadeBrightness(level, scratchPos);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) & 3;
            int cornerLight = sideLight[i];
            float cornerShade = shade[i];
            if (open[i] || open[j]) {
                BlockState corner = sample(level, center.relative(round[i]).relative(round[j]));
                cornerLight = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, corner, scratchPos);
                cornerShade = corner.getShadeBrightness(level, scratchPos);
            }
            // Block and sky light are averaged apart, each in its own half.
            light[i] = (frontLight + sideLight[i] + sideLight[j] + cornerLight) >> 2 & 0xFF00FF;
            ao[i] = (frontShade + shade[i] + shade[j] + cornerShade) / 4;
        }
    }

    private BlockState sample(BlockAndTintGetter level, BlockPos at) {
        scratchPos.set(at.getX(), at.getY(), at.getZ());
        return level.getBlockState(scratchPos);
    }
}
