// Stand-in for Fabric API's ClientPlayConnectionEvents: only what this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientPlayConnectionEvents {
    /** The client's connection to a server is ready to play. */
    public static final Event<Join> JOIN = Event.createArrayBacked(Join.class,
            all -> (handler, sender, client) -> { for (Join l : all) l.onPlayReady(handler, sender, client); });

    private ClientPlayConnectionEvents() {}

    @FunctionalInterface
    public interface Join {
        void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client);
    }
}
