// Stand-in for the game's FlowerBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends VegetationBlock {
    public FlowerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
