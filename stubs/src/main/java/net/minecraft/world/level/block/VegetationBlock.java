// Stand-in for the game's VegetationBlock: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class VegetationBlock extends Block {
    public VegetationBlock() {
    }

    public VegetationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
