// Stand-in for NeoForge's ClientPacketDistributor: only what this mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /** Sends the payloads over the client's connection; with no connection they go nowhere. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... more) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection == null) {
            return;
        }
        send(connection, payload);
        for (CustomPacketPayload each : more) {
            send(connection, each);
        }
    }

    /** To the server of another game as the bytes the payload's codec writes (the joined form), or to this game's. */
    private static void send(ClientPacketListener connection, CustomPacketPayload payload) {
        if (connection.remote != null) {
            connection.remote.send(payload.type().id(), PayloadRegistrar.writtenToServer(payload));
        } else {
            PayloadRegistrar.sentToServer(connection.server.player, payload);
        }
    }
}
