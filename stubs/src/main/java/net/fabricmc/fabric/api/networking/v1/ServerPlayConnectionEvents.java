// Stand-in for Fabric API's ServerPlayConnectionEvents: only the events this mod and the start use.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayConnectionEvents {
    public static final Event<Join> JOIN = Event.createArrayBacked(Join.class,
            all -> (handler, sender, server) -> { for (Join l : all) l.onPlayReady(handler, sender, server); });
    public static final Event<Disconnect> DISCONNECT = Event.createArrayBacked(Disconnect.class,
            all -> (handler, server) -> { for (Disconnect l : all) l.onPlayDisconnect(handler, server); });

    private ServerPlayConnectionEvents() {}

    /** A player's connection is ready to play. */
    @FunctionalInterface
    public interface Join {
        void onPlayReady(ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer server);
    }

    /** A player's connection closed. */
    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(ServerGamePacketListenerImpl handler, MinecraftServer server);
    }
}
