// Stand-in for the game's ClientPacketListener: only what this mod calls.
package net.minecraft.client.multiplayer;

/** The client's end of its connection to a server. */
public class ClientPacketListener {
    /** The server's end of this connection, in the same process; the start sets it. */
    public volatile net.minecraft.server.network.ServerGamePacketListenerImpl server;
    /** Stand-in's wire: the server of another game this connection goes to (the joined form); null otherwise. */
    public volatile host.JoinedRun.Wire remote;

    /** NeoForge's: whether the server takes payloads of the type. */
    public boolean hasChannel(net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type<?> type) {
        return remote != null ? remote.takes(type.id())
                : net.neoforged.neoforge.network.registration.PayloadRegistrar.toServer(type.id());
    }

    /** The keys of the server's levels; none before the start has joined it. */
    public java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> levels() {
        java.util.Set<net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level>> out = new java.util.LinkedHashSet<>();
        if (server == null) return out;
        for (net.minecraft.server.level.ServerLevel level : server.player.level().getServer().getAllLevels()) {
            out.add(level.dimension());
        }
        return out;
    }
}
