// Stand-in for the game's FluidState: only what this mod calls.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid in a place; the stand-in knows only still, full sources. */
public final class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() {
        return fluid;
    }

    /** The block the fluid stands as: the block of the fluid's id, air when there is none. */
    public BlockState createLegacyBlock() {
        net.minecraft.resources.Identifier id = BuiltInRegistries.FLUID.getKey(fluid);
        net.minecraft.world.level.block.Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
        return (block == null ? Blocks.AIR : block).defaultBlockState();
    }
}
