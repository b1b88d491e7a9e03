// Stand-in for the game's BlockState: only what this mod and the stand-in game call.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;
    private final int id;

    public BlockState(Block block, int id) {
        this.block = block;
        this.id = id;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    /** Whether the block's collision shape fills its whole cube: every stand-in block's does, but air's. */
    public boolean isCollisionShapeFullBlock(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return !isAir();
    }

    /** The state's id, as {@link Block#getId} answers it. */
    public int id() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(block) + "}";
    }
}
