// Stand-in for the game's ParticleEngine: only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/** The client's particles; the stand-in draws none, so making them does nothing. */
public class ParticleEngine {
    /** The crumbs of a block being hit on one side. */
    public void crack(BlockPos pos, Direction side) {
    }

    /** The crumbs of a block that broke. */
    public void destroy(BlockPos pos, BlockState state) {
    }
}
