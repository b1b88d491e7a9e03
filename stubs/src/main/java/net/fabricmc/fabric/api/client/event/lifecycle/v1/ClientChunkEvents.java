// Stand-in for Fabric API's ClientChunkEvents: only what this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientChunkEvents {
    /** A chunk came into the client's world. */
    public static final Event<Load> CHUNK_LOAD = Event.createArrayBacked(Load.class,
            all -> (level, chunk) -> { for (Load l : all) l.onChunkLoad(level, chunk); });

    private ClientChunkEvents() {}

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ClientLevel level, LevelChunk chunk);
    }
}
