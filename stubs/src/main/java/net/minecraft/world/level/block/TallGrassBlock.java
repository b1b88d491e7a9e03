// Stand-in for the game's TallGrassBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TallGrassBlock extends VegetationBlock {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
