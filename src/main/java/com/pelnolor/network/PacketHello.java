/*
 * Client handshake reporting whether it wants overlays, its protocol number, a probe-lines flag
 * and a client-rules byte. Decoding accepts shorter forms: each trailing field is read only if its
 * bytes remain, so a one-byte buffer decodes as protocol 1, probe lines on and rules 0. The server
 * handler stores all four values for the player on the calling thread. It then queues
 * TrmtNetwork.answerHello on the server main thread.
 */
package com.pelnolor.network;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

public class PacketHello implements Message {

    private boolean wantsOverlays;
    private int protocol = 1;
    private boolean probeLines = true;
    private int clientRules;

    public PacketHello() {}
    public PacketHello(boolean wantsOverlays) {
        this.wantsOverlays = wantsOverlays;
        // A hello built this way always sends protocol 3 and rules 1, which differ from the decode
        // fallbacks.
        protocol = 3;
        probeLines = TrmtConfig.probeLines;
        clientRules = 1;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        wantsOverlays = buf.readBoolean();
        protocol = buf.readableBytes() >= 4 ? buf.readInt() : 1;
        probeLines = buf.readableBytes() >= 1 ? buf.readBoolean() : true;
        clientRules = buf.readableBytes() >= 1 ? buf.readUnsignedByte() : 0;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeBoolean(wantsOverlays);
        buf.writeInt(protocol);
        buf.writeBoolean(probeLines);
        // writeByte keeps only the low 8 bits, and readUnsignedByte reads them back as 0 to 255.
        buf.writeByte(clientRules);
    }

    boolean probeLines() { return probeLines; }

    public static class Handler implements Receiver<PacketHello> {

        @Override
        public void onMessage(PacketHello message, ServerPlayer player) {
            final ServerPlayer from = player;
            if (from == null) return;
            boolean wants = message.wantsOverlays;
            TrmtNetwork.rememberWanted(from, wants);
            TrmtNetwork.rememberProtocol(from, message.protocol);
            TrmtNetwork.rememberProbeLines(from, message.probeLines);
            TrmtNetwork.rememberClientRules(from, message.clientRules);
            MainThread.onServer(new Runnable() {
                @Override public void run() { TrmtNetwork.answerHello(from); }
            });
        }
    }
}
