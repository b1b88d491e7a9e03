// Stand-in for Fabric API's ServerChunkEvents: a server level's chunks going live and leaving.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ServerChunkEvents {
    public static final Event<Load> CHUNK_LOAD = Event.createArrayBacked(Load.class,
            all -> (level, chunk, generated) -> { for (Load l : all) l.onChunkLoad(level, chunk, generated); });
    public static final Event<Unload> CHUNK_UNLOAD = Event.createArrayBacked(Unload.class,
            all -> (level, chunk) -> { for (Unload l : all) l.onChunkUnload(level, chunk); });

    private ServerChunkEvents() {}

    @FunctionalInterface
    public interface Load {
        void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean generated);
    }

    @FunctionalInterface
    public interface Unload {
        void onChunkUnload(ServerLevel level, LevelChunk chunk);
    }
}
