// Stand-in for the game's ColoredFallingBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class ColoredFallingBlock extends Block {
    public ColoredFallingBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
