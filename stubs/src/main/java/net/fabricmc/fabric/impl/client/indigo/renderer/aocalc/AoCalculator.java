// Stand-in for Fabric Indigo's AoCalculator: only what this mod's mixin targets.
package net.fabricmc.fabric.impl.client.indigo.renderer.aocalc;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Smooth lighting of a block's faces: each corner of a face blends the light and shade of the cell in
 * front of the face, the two cells beside it at that corner, and the cell diagonal to it — the diagonal
 * only where light gets there past one of the two beside.
 */
public class AoCalculator {
    private BlockAndTintGetter level;
    private BlockState state;
    private BlockPos pos;
    private final BlockPos.MutableBlockPos searchPos = new BlockPos.MutableBlockPos();

    private void computeFace(AoFaceData result, Direction lightFace, boolean isOnBlockFace, Direction vanillaAoFace) {
        BlockPos center = isOnBlockFace ? pos.relative(lightFace) : pos;
        Direction[] sides = new Direction[4];
        int n = 0;
        for (Direction side : Direction.values()) {
            if (side.getAxis() != lightFace.getAxis()) {
                sides[n++] = side;
            }
        }
        // Round the face: each side followed by one beside it, so side i and i + 1 meet at corner i.
        Direction[] round = {sides[0], sides[2], sides[1], sides[3]};
        int[] light = new int[4];
        float[] shade = new float[4];
        boolean[] open = new boolean[4];
        for (int i = 0; i < 4; i++) {
            BlockState cell = sample(center.relative(round[i]));
            light[i] = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, cell, searchPos);
            shade[i] = cell.getShadeBrightness(level, searchPos);
            open[i] = cell.isLightPermeable();
        }
        BlockState front = sample(center);
        int frontLight = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, front, searchPos);
        float frontShade = front.getShadeBrightness(level, searchPos);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) & 3;
            int cornerLight = light[i];
            float cornerShade = shade[i];
            if (open[i] || open[j]) {
                BlockState corner = sample(center.relative(round[i]).relative(round[j]));
                cornerLight = LightCoordsUtil.getLightCoords(LightCoordsUtil.BrightnessGetter.DEFAULT, level, corner, searchPos);
                cornerShade = corner.getShadeBrightness(level, searchPos);
            }
            // Block and sky light are averaged apart, each in its own half.
            result.light[i] = (frontLight + light[i] + light[j] + cornerLight) >> 2 & 0xFF00FF;
            result.ao[i] = (frontShade + shade[i] + shade[j] + cornerShade) / 4;
        }
    }

    private BlockState sample(BlockPos at) {
        searchPos.set(at.getX(), at.getY(), at.getZ());
        return level.getBlockState(searchPos);
    }
}
