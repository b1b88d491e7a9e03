/*
 * Carries an integer ask id whose handler hands it to TrmtNetwork.answerSettingsAsk, queued on the
 * client main thread.
 */
package com.pelnolor.network;

import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

public class PacketClientSettingsAsk implements Message {

    int ask;

    public PacketClientSettingsAsk() {}
    public PacketClientSettingsAsk(int ask) { this.ask = ask; }

    @Override
    public void fromBytes(ByteBuf buf) {
        // A buffer with fewer than four readable bytes decodes as ask 0 instead of throwing.
        ask = buf.readableBytes() >= 4 ? buf.readInt() : 0;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(ask);
    }

    public static class Handler implements Receiver<PacketClientSettingsAsk> {

        @Override
        public void onMessage(final PacketClientSettingsAsk message, ServerPlayer player) {
            // The player argument plays no part; only the ask id is forwarded, unchanged.
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    TrmtNetwork.answerSettingsAsk(message.ask);
                }
            });
        }
    }
}
