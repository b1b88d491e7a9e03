// Stand-in for the game's Block: only what this mod and the stand-in game call.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** Every block state made so far, by its id. */
    private static final List<BlockState> STATES = new ArrayList<>();

    private final BlockState defaultState;

    public Block() {
        Blocks.bootstrap(); // air is made first, so it holds state id 0
        this.defaultState = new BlockState(this, STATES.size());
        STATES.add(defaultState);
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public static int getId(BlockState state) {
        return state == null ? 0 : state.id();
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATES.size() ? STATES.get(id) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public String toString() {
        return "Block{" + net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
