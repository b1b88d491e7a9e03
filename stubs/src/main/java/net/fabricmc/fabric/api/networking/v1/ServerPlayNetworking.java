// Stand-in for Fabric API's ServerPlayNetworking: only what this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The server's side of play payloads. Client and server run in one process here: a payload sent to
 * a player goes, as its bytes, to the client attached to that player's connection.
 */
public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    /** Handles a payload sent by a player; run on the server thread. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Whether the player's client is connected and receives the type. */
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        if (player.connection != null && player.connection.remote != null) {
            return player.connection.remote.takes(type.id());
        }
        return player.connection != null && ClientPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    /** Sends to the player's client; a player no client plays gets nothing. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ServerGamePacketListenerImpl connection = player.connection;
        if (connection == null) {
            return;
        }
        if (connection.remote != null) {
            connection.remote.send(payload.type().id(), PayloadTypeRegistry.playS2C().write(payload));
            return;
        }
        ClientPlayNetworking.arrived(connection, PayloadTypeRegistry.playS2C().carry(payload));
    }

    /** Stand-in's wire: a payload from the player's client, handed to its receiver on the server thread. */
    @SuppressWarnings("unchecked")
    public static void arrived(ServerPlayer from, CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) {
            return;
        }
        from.level().getServer().execute(() -> handler.receive(payload, () -> from));
    }
}
