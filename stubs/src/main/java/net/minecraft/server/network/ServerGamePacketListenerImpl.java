// Stand-in for the game's ServerGamePacketListenerImpl: a player's connection to the server.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Sends the player the chunks that come into its view. */
    public final PlayerChunkSender chunkSender = new PlayerChunkSender();
    /** Stand-in's wire: the client of another game that plays this player (the joined form); null otherwise. */
    public volatile host.JoinedRun.Client remote;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** NeoForge's: whether the player's client takes payloads of the type (no client is attached in a server run). */
    public boolean hasChannel(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        if (remote != null) {
            return remote.takes(type.id());
        }
        return net.neoforged.neoforge.network.PacketDistributor.toClient != null
                && net.neoforged.neoforge.network.registration.PayloadRegistrar.toClient(type.id());
    }
}
