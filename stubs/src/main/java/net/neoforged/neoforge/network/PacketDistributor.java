// Stand-in for NeoForge's PacketDistributor: only what this mod calls.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Stand-in's wire to the client in this process; none in a server run, where a sent payload goes nowhere. */
    public static volatile Consumer<Object[]> toClient;

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... more) {
        send(player, payload);
        for (CustomPacketPayload each : more) {
            send(player, each);
        }
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        Consumer<Object[]> wire = toClient;
        if (player.connection != null && player.connection.remote != null) {
            player.connection.remote.send(payload.type().id(), PayloadRegistrar.written(payload));
        } else if (wire != null && player.connection != null) {
            wire.accept(new Object[] {player, payload.type().id(), PayloadRegistrar.written(payload)});
        }
    }
}
