// Stand-in for Fabric API's PayloadTypeRegistry: only what this mod calls.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload types of one direction of play, each with the codec its bytes are written and read with. */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> C2S = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> S2C = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);

    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new ConcurrentHashMap<>();
    private final Function<ByteBuf, B> buffers;

    private PayloadTypeRegistry(Function<ByteBuf, B> buffers) {
        this.buffers = buffers;
    }

    /** Client to server. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playC2S() {
        return C2S;
    }

    /** Server to client. */
    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> playS2C() {
        return S2C;
    }

    /** Registers a type once; a second registration of the same id throws, as Fabric's does. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
    }

    /** Stand-in's wire: a payload of a registered type read from the bytes the other side sent. */
    public CustomPacketPayload read(Identifier id, ByteBuf bytes) {
        StreamCodec<? super B, ?> found = codecs.get(id);
        if (found == null) {
            throw new IllegalArgumentException("Packet type " + id + " is not registered");
        }
        @SuppressWarnings("unchecked")
        StreamCodec<B, CustomPacketPayload> codec = (StreamCodec<B, CustomPacketPayload>) found;
        return codec.decode(buffers.apply(bytes));
    }

    /**
     * Stand-in's wire: the payload written to bytes with its type's codec and read back from them,
     * as the other side of the connection gets it.
     */
    public CustomPacketPayload carry(CustomPacketPayload payload) {
        ByteBuf wire = write(payload);
        try {
            return read(payload.type().id(), wire);
        } finally {
            wire.release();
        }
    }

    /** Stand-in's wire: the bytes a payload of a registered type is written as. */
    @SuppressWarnings("unchecked")
    public ByteBuf write(CustomPacketPayload payload) {
        StreamCodec<? super B, ?> found = codecs.get(payload.type().id());
        if (found == null) {
            throw new IllegalArgumentException("Packet type " + payload.type().id() + " is not registered");
        }
        B wire = buffers.apply(Unpooled.buffer());
        ((StreamCodec<B, CustomPacketPayload>) found).encode(wire, payload);
        return wire;
    }
}
