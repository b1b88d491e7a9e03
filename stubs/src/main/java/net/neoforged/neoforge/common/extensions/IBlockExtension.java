// Stand-in for NeoForge's IBlockExtension: only what this mod calls.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.TriState;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** What NeoForge adds to every block. */
public interface IBlockExtension {
    /** Whether the block at the soil position lets the plant grow on it; DEFAULT leaves it to the plant. */
    default TriState canSustainPlant(BlockState state, BlockGetter level, BlockPos soilPosition, Direction facing,
            BlockState plant) {
        return TriState.DEFAULT;
    }
}
