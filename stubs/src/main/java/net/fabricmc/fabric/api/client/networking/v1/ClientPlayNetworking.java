// Stand-in for Fabric API's ClientPlayNetworking: only what this mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/**
 * The client's side of play payloads. The client plays over one connection to the in-process
 * server, attached by the start; without one nothing is sent or received.
 */
public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    private static volatile ServerGamePacketListenerImpl connection;
    /** Stand-in's wire: the server of another game the client plays on (the joined form); null otherwise. */
    private static volatile host.JoinedRun.Wire remote;

    private ClientPlayNetworking() {}

    /** Handles a payload from the server; run on the client thread. */
    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
    }

    /** False when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** Whether the client is connected and the server receives the type. */
    public static boolean canSend(CustomPacketPayload.Type<?> type) {
        if (remote != null) {
            return remote.takes(type.id());
        }
        return connection != null && ServerPlayNetworking.getGlobalReceivers().contains(type.id());
    }

    /** Sends to the server; throws when not connected, as Fabric's does. */
    public static void send(CustomPacketPayload payload) {
        host.JoinedRun.Wire elsewhere = remote;
        if (elsewhere != null) {
            elsewhere.send(payload.type().id(), PayloadTypeRegistry.playC2S().write(payload));
            return;
        }
        ServerGamePacketListenerImpl over = connection;
        if (over == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        ServerPlayNetworking.arrived(over.player, PayloadTypeRegistry.playC2S().carry(payload));
    }

    /** Stand-in's wire: the client now plays over this connection of the server; null when it left. */
    public static void connect(ServerGamePacketListenerImpl playing) {
        connection = playing;
        remote = null;
    }

    /** Stand-in's wire: the client now plays on the server of another game (the joined form). */
    public static void connect(host.JoinedRun.Wire server) {
        connection = null;
        remote = server;
    }

    /** Stand-in's wire: a payload's bytes from the server of another game, read and handed to its receiver. */
    public static void arrived(Identifier id, io.netty.buffer.ByteBuf bytes) {
        if (remote != null && RECEIVERS.containsKey(id)) {
            deliver(PayloadTypeRegistry.playS2C().read(id, bytes));
        }
    }

    /** Stand-in's wire: a payload sent over a connection, handed to its receiver on the client thread when it is this client's. */
    public static void arrived(ServerGamePacketListenerImpl over, CustomPacketPayload payload) {
        if (over == connection) {
            deliver(payload);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        if (handler == null) {
            return;
        }
        Minecraft.getInstance().execute(() -> handler.receive(payload, new Context() {}));
    }
}
