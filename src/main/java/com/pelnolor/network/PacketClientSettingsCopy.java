/*
 * Carries a settings byte array tagged with the ask id it answers, encoded as an int ask, an int
 * length and then that many bytes. The server handler passes both to TrmtNetwork.takeSettingsCopy
 * on the main thread.
 */
package com.pelnolor.network;

import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

public class PacketClientSettingsCopy implements Message {

    int ask;
    /**
     * Starts empty, so a decode that stops early leaves a zero-length array rather than null.
     */
    byte[] settings = new byte[0];

    public PacketClientSettingsCopy() {}
    public PacketClientSettingsCopy(int ask, byte[] settings) {
        this.ask = ask;
        this.settings = settings;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Fewer than eight bytes keeps the defaults: ask 0 and an empty array.
        if (buf.readableBytes() < 8) return;
        ask = buf.readInt();
        int len = buf.readInt();
        // A negative length, a length above the remaining bytes or one over 48000 keeps the empty
        // array, though ask has already been read.
        if (len < 0 || len > buf.readableBytes() || len > 48000) return;
        settings = new byte[len];
        buf.readBytes(settings);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(ask);
        buf.writeInt(settings.length);
        buf.writeBytes(settings);
    }

    public static class Handler implements Receiver<PacketClientSettingsCopy> {

        @Override
        public void onMessage(final PacketClientSettingsCopy message, ServerPlayer from) {
            final ServerPlayer player = from;
            if (player == null) return;
            MainThread.onServer(new Runnable() {
                @Override public void run() {
                    TrmtNetwork.takeSettingsCopy(player, message.ask, message.settings);
                }
            });
        }
    }
}
