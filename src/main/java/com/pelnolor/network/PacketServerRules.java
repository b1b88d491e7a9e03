package com.pelnolor.network;

import com.pelnolor.Trmt;
import com.pelnolor.client.OlderServerNotice;
import com.pelnolor.config.ServerRules;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

/**
 * The server's answer to a hello: the settings its own rules carry, then the tail naming its
 * protocol and build. A server that sends no tail predates it.
 */
public class PacketServerRules implements Message {

    /** By {@code category.key}. */
    Map<String, String> carried = new LinkedHashMap<>();
    boolean tail;
    int protocol;
    String build;

    public PacketServerRules() {}
    PacketServerRules(Map<String, String> carried, String build) {
        this.carried = carried;
        tail = true;
        protocol = TrmtNetwork.PROTOCOL;
        this.build = build;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        int count = buf.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            // The key is read first, so the two reads cannot be folded into one put.
            String key = Packets.readText(buf);
            carried.put(key, Packets.readText(buf));
        }
        // The tail is there when at least its protocol is.
        tail = buf.readableBytes() >= 4;
        if (tail) {
            protocol = buf.readInt();
            build = Packets.readText(buf);
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeShort(carried.size());
        for (Map.Entry<String, String> each : carried.entrySet()) {
            Packets.writeText(buf, each.getKey());
            Packets.writeText(buf, each.getValue());
        }
        if (tail) {
            buf.writeInt(protocol);
            Packets.writeText(buf, build);
        }
    }

    public static class Handler implements Receiver<PacketServerRules> {

        @Override
        public void onMessage(final PacketServerRules message, ServerPlayer player) {
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    // On this game's own server its rules are the file's own, so nothing is held.
                    ServerRules.carried(Trmt.runningServer() != null ? null : message.carried);
                    OlderServerNotice.rulesArrived(message.tail, message.protocol, message.build);
                }
            });
        }
    }
}
