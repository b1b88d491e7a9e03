// Stand-in for the game's ModelManager: only what this mod calls.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;

/** The client's baked models. */
public class ModelManager {
    private final BlockStateModelSet blockStates = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStates;
    }

    private final net.minecraft.client.renderer.block.FluidStateModelSet fluidStates =
            new net.minecraft.client.renderer.block.FluidStateModelSet();

    public net.minecraft.client.renderer.block.FluidStateModelSet getFluidStateModelSet() {
        return fluidStates;
    }
}
