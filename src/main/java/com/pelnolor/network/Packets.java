package com.pelnolor.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/**
 * Every message the mod sends, each under its own name and in one direction. A loader registers a
 * payload {@code pelnolor:<name>} for each entry and hands what arrives to {@link Entry#accept}.
 */
public final class Packets {

    /** Which side a message goes to. */
    public enum To { SERVER, CLIENT }

    /** One message: its class, its name on the wire, where it goes and who takes it there. */
    public static final class Entry<T extends Message> {
        public final Class<T> type;
        public final String name;
        public final To to;
        private final Supplier<T> blank;
        private final Receiver<T> receiver;

        Entry(Class<T> type, String name, To to, Supplier<T> blank, Receiver<T> receiver) {
            this.type = type;
            this.name = name;
            this.to = to;
            this.blank = blank;
            this.receiver = receiver;
        }

        /**
         * Reads the message from the bytes and hands it to its receiver. The player is the sender on
         * the server and null on the client.
         */
        public void accept(ByteBuf buf, ServerPlayer player) {
            T message = blank.get();
            message.fromBytes(buf);
            receiver.onMessage(message, player);
        }
    }

    /** The names travel as payload ids, so a name once given must not change. */
    private static final List<Entry<?>> ALL = List.of(
            new Entry<>(PacketHello.class, "hello", To.SERVER, PacketHello::new, new PacketHello.Handler()),
            new Entry<>(PacketAirSwing.class, "air_swing", To.SERVER, PacketAirSwing::new, new PacketAirSwing.Handler()),
            new Entry<>(PacketClientSettingsCopy.class, "client_settings_copy", To.SERVER,
                    PacketClientSettingsCopy::new, new PacketClientSettingsCopy.Handler()),
            new Entry<>(PacketPushConfig.class, "push_config", To.SERVER, PacketPushConfig::new,
                    new PacketPushConfig.Handler()),
            new Entry<>(PacketInspect.class, "inspect", To.SERVER, PacketInspect::new, new PacketInspect.Handler()),
            new Entry<>(PacketClientSettingsAsk.class, "client_settings_ask", To.CLIENT, PacketClientSettingsAsk::new,
                    new PacketClientSettingsAsk.Handler()),
            new Entry<>(PacketInspect.Answer.class, "inspect_answer", To.CLIENT, PacketInspect.Answer::new,
                    new PacketInspect.Answer.Handler()),
            new Entry<>(PacketServerRules.class, "server_rules", To.CLIENT, PacketServerRules::new,
                    new PacketServerRules.Handler()),
            new Entry<>(PacketClientSettingsRules.class, "client_settings_rules", To.CLIENT,
                    PacketClientSettingsRules::new, new PacketClientSettingsRules.Handler()),
            new Entry<>(PacketChunkOverlay.class, "chunk_overlay", To.CLIENT, PacketChunkOverlay::new,
                    new PacketChunkOverlay.Handler()),
            new Entry<>(PacketWearDelta.class, "wear_delta", To.CLIENT, PacketWearDelta::new, new PacketWearDelta.Handler()),
            new Entry<>(PacketLightDelta.class, "light_delta", To.CLIENT, PacketLightDelta::new,
                    new PacketLightDelta.Handler()),
            new Entry<>(PacketClears.class, "clears", To.CLIENT, PacketClears::new, new PacketClears.Handler()));

    private Packets() {}

    public static Iterable<Entry<?>> all() {
        return ALL;
    }

    /** Text as its UTF-8 length, an unsigned short, then its bytes. */
    static void writeText(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }

    /** Throws when the length runs past the bytes left. */
    static String readText(ByteBuf buf) {
        int length = buf.readUnsignedShort();
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }
}
