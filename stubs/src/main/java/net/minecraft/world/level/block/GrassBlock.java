// Stand-in for the game's GrassBlock: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GrassBlock extends SnowyDirtBlock {
    public GrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
