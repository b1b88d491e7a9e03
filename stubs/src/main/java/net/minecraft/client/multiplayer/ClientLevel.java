// Stand-in for the game's ClientLevel: only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of the world it plays in. */
public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The level the client's connection shows: the server's, in the same process; null for none. */
    private Level shown;

    /** The client's copy of a server level in the same process: its blocks are read through the connection. */
    public ClientLevel(Level shown) {
        this(shown.dimension());
        this.shown = shown;
    }

    /** The client's chunks: those of the level it shows. */
    public ClientChunkCache getChunkSource() {
        return new ClientChunkCache(shown != null ? shown : this);
    }

    /** Blocks the client itself changed where it shows a server level: its own, never the server's. */
    private final java.util.Map<Long, net.minecraft.world.level.block.state.BlockState> changed = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState own = changed.get(pos.asLong());
        return own != null ? own : shown != null ? shown.getBlockState(pos) : super.getBlockState(pos);
    }

    /** A change on the client alone: where a server level is shown, held over its block. */
    @Override
    public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, int flags) {
        if (shown == null) {
            return super.setBlock(pos, state, flags);
        }
        // Set back to the server's block, the square shows the server's again, later changes too.
        if (state == shown.getBlockState(pos)) {
            changed.remove(pos.asLong());
        } else {
            changed.put(pos.asLong(), state);
        }
        return true;
    }
}
