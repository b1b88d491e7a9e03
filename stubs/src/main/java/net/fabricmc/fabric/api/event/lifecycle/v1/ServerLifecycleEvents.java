// Stand-in for Fabric API's ServerLifecycleEvents: only the events this mod and the start use.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ServerLifecycleEvents {
    public static final Event<ServerStarting> SERVER_STARTING = Event.createArrayBacked(ServerStarting.class,
            all -> server -> { for (ServerStarting l : all) l.onServerStarting(server); });
    public static final Event<ServerStarted> SERVER_STARTED = Event.createArrayBacked(ServerStarted.class,
            all -> server -> { for (ServerStarted l : all) l.onServerStarted(server); });
    public static final Event<ServerStopping> SERVER_STOPPING = Event.createArrayBacked(ServerStopping.class,
            all -> server -> { for (ServerStopping l : all) l.onServerStopping(server); });
    public static final Event<ServerStopped> SERVER_STOPPED = Event.createArrayBacked(ServerStopped.class,
            all -> server -> { for (ServerStopped l : all) l.onServerStopped(server); });
    public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = Event.createArrayBacked(EndDataPackReload.class,
            all -> (server, resources, success) -> { for (EndDataPackReload l : all) l.endDataPackReload(server, resources, success); });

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

    @FunctionalInterface
    public interface EndDataPackReload {
        void endDataPackReload(MinecraftServer server, ResourceManager resourceManager, boolean success);
    }
}
