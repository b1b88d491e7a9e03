// Stand-in for Fabric API's ServerLevelEvents: only the events this mod uses.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerLevelEvents {
    public static final Event<Load> LOAD = Event.createArrayBacked(Load.class,
            all -> (server, level) -> { for (Load l : all) l.onLevelLoad(server, level); });

    private ServerLevelEvents() {}

    @FunctionalInterface
    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }
}
