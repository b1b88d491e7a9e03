// Stand-in for Fabric API's ServerLifecycleEvents: only the events this mod and the start use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = Event.createArrayBacked(ServerStarting.class,
            all -> server -> { for (ServerStarting l : all) l.onServerStarting(server); });
    public static final Event<ServerStarted> SERVER_STARTED = Event.createArrayBacked(ServerStarted.class,
            all -> server -> { for (ServerStarted l : all) l.onServerStarted(server); });
    public static final Event<ServerStopping> SERVER_STOPPING = Event.createArrayBacked(ServerStopping.class,
            all -> server -> { for (ServerStopping l : all) l.onServerStopping(server); });
    public static final Event<ServerStopped> SERVER_STOPPED = Event.createArrayBacked(ServerStopped.class,
            all -> server -> { for (ServerStopped l : all) l.onServerStopped(server); });

    private ServerLifecycleEvents() {}

    @FunctionalInterface
    public interface ServerStarting {
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopping {
        void onServerStopping(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStopped {
        void onServerStopped(MinecraftServer server);
    }
}
