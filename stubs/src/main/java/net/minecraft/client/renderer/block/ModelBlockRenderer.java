// Stand-in for the game's ModelBlockRenderer: only what this mod calls.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draws one block of a chunk section from its model, as the chunk renderer does on the game's own path: the model is
 * asked for its parts without a place, and each part's quads are kept side by side, a side left out where a solid
 * block hides it (when sides are checked). The stand-in draws nothing: it hands the quads out as plain data.
 */
public class ModelBlockRenderer {
    public void tesselateBlock(BlockAndTintGetter level, BlockStateModel model, BlockState state, BlockPos pos,
            boolean checkSides, RandomSource random, List<BakedQuad> quads) {
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(BlockAndTintGetter.EMPTY, BlockPos.ZERO, state, random, parts);
        for (BlockStateModelPart part : parts) {
            quads.addAll(part.getQuads(null));
            for (Direction side : Direction.values()) {
                if (!checkSides || !level.getBlockState(pos.relative(side)).isSolidRender()) {
                    quads.addAll(part.getQuads(side));
                }
            }
        }
    }
}
