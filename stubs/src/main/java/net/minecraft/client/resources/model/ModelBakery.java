// Stand-in for the game's ModelBakery: only what this mod calls.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBakery {
    /** What a bake made: the model of each block state. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {}
}
