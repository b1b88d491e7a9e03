package com.pelnolor.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * The generic network payload: one CustomPayload envelope carrying a packet
 * serialized by its {@link Message}. The wire codec is byte-transparent and
 * passes the bytes through unchanged.
 */
public record Payload(CustomPacketPayload.Type<Payload> type, byte[] bytes) implements CustomPacketPayload {

    /**
     * One Type per name, so repeated lookups return the same instance.
     */
    private static final Map<String, CustomPacketPayload.Type<Payload>> TYPES = new ConcurrentHashMap<>();

    public static CustomPacketPayload.Type<Payload> typeOf(Packets.Entry<?> entry) {
        return TYPES.computeIfAbsent(entry.name, name ->
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("pelnolor", name)));
    }

    public static StreamCodec<FriendlyByteBuf, Payload> codec(final CustomPacketPayload.Type<Payload> type) {
        // No length prefix is written. The decoder takes every remaining readable byte, so the
        // payload must fill the rest of the buffer.
        return StreamCodec.of(
                (buf, payload) -> buf.writeBytes(payload.bytes),
                buf -> {
                    byte[] b = new byte[buf.readableBytes()];
                    buf.readBytes(b);
                    return new Payload(type, b);
                });
    }

    /** Serialize a Message into a payload using its type's entry. */
    public static Payload of(Packets.Entry<?> entry, Message message) {
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        message.toBytes(b);
        byte[] bytes = new byte[b.readableBytes()];
        b.readBytes(bytes);
        // The bytes are already copied out, so the temporary buffer can be released.
        b.release();
        return new Payload(typeOf(entry), bytes);
    }

    public ByteBuf buffer() {
        // The buffer shares the array rather than copying it.
        return Unpooled.wrappedBuffer(bytes);
    }
}
