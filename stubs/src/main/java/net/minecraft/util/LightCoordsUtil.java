// Stand-in for the game's LightCoordsUtil: only what this mod calls.
package net.minecraft.util;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/** Packed light: block light in the low half, sky light in the high half, each shifted up four bits. */
public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }

    /** The packed light a block is drawn with at a place. */
    public static int getLightCoords(BrightnessGetter getter, BlockAndTintGetter level, BlockState state, BlockPos pos) {
        return getter.packedBrightness(level, pos);
    }

    /** Reads a place's light, packed. */
    @FunctionalInterface
    public interface BrightnessGetter {
        BrightnessGetter DEFAULT = (level, pos) ->
                pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));

        int packedBrightness(BlockAndTintGetter level, BlockPos pos);
    }
}
