// Stand-in for NeoForge's PayloadRegistrar: only what this mod calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Registers a mod's payloads with their codecs and handlers. Client and server run in one process
 * here: a payload travels as the bytes its codec writes, and is read back on the other side.
 */
public final class PayloadRegistrar {
    /** A registered payload of one direction. */
    private record Registered(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<Identifier, Registered> TO_SERVER = new ConcurrentHashMap<>();
    private static final Map<Identifier, Registered> TO_CLIENT = new ConcurrentHashMap<>();

    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, optional);
    }

    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_SERVER, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        put(TO_CLIENT, type, codec, handler);
        return this;
    }

    private static void put(Map<Identifier, Registered> into, CustomPacketPayload.Type<?> type,
            StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        if (into.putIfAbsent(type.id(), new Registered(codec, handler)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " is already registered");
        }
    }

    /** Whether the server side handles the type. */
    public static boolean toServer(Identifier id) {
        return TO_SERVER.containsKey(id);
    }

    /** Whether the client side handles the type. */
    public static boolean toClient(Identifier id) {
        return TO_CLIENT.containsKey(id);
    }

    /** Stand-in's wire: bytes from a player's client, read and handed to the server's handler on the server thread. */
    public static void arrivedAtServer(ServerPlayer from, Identifier id, ByteBuf bytes) {
        deliver(TO_SERVER.get(id), bytes, from, work -> from.level().getServer().execute(work));
    }

    /** Stand-in's wire: bytes from the server, read and handed to the client's handler on the given thread. */
    public static void arrivedAtClient(Player player, Identifier id, ByteBuf bytes, java.util.concurrent.Executor thread) {
        deliver(TO_CLIENT.get(id), bytes, player, thread);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Registered registered, ByteBuf bytes, Player player, java.util.concurrent.Executor thread) {
        if (registered == null) {
            return;
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registered.codec;
        CustomPacketPayload payload = codec.decode(new RegistryFriendlyByteBuf(bytes));
        ((IPayloadHandler<CustomPacketPayload>) registered.handler).handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                return CompletableFuture.runAsync(work, thread);
            }
        });
    }

    /** Stand-in's wire: a payload from a player's client, written as its codec writes it and read back at the server. */
    public static void sentToServer(ServerPlayer from, CustomPacketPayload payload) {
        arrivedAtServer(from, payload.type().id(), writtenToServer(payload));
    }

    /** Stand-in's wire: the bytes a payload of a registered type is written as, on its way to the client. */
    public static ByteBuf written(CustomPacketPayload payload) {
        return written(TO_CLIENT, payload);
    }

    /** Stand-in's wire: the bytes a payload of a registered type is written as, on its way to the server. */
    public static ByteBuf writtenToServer(CustomPacketPayload payload) {
        return written(TO_SERVER, payload);
    }

    @SuppressWarnings("unchecked")
    private static ByteBuf written(Map<Identifier, Registered> direction, CustomPacketPayload payload) {
        Registered registered = direction.get(payload.type().id());
        if (registered == null) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not registered");
        }
        RegistryFriendlyByteBuf wire = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registered.codec).encode(wire, payload);
        return wire;
    }
}
