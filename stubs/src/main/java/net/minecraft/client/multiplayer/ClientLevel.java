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

    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        return shown != null ? shown.getBlockState(pos) : super.getBlockState(pos);
    }
}
