package com.pelnolor.network;

import com.pelnolor.config.ClientSettingsHeld;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.util.ClientSettingRules;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

/**
 * The rules a server holds its players' client settings to, as {@link ClientSettingRules#encode}
 * wrote them.
 */
public class PacketClientSettingsRules implements Message {

    /** Starts empty, so a rejected decode still gives the handler a non-null array. */
    byte[] rules = new byte[0];

    public PacketClientSettingsRules() {}
    PacketClientSettingsRules(byte[] rules) { this.rules = rules; }

    @Override
    public void fromBytes(ByteBuf buf) {
        int len = buf.readInt();
        // A length past the remaining bytes or over the rules' cap leaves rules empty, which
        // decodes as no rules.
        if (len < 0 || len > buf.readableBytes() || len > ClientSettingRules.MAX_BYTES) return;
        rules = new byte[len];
        buf.readBytes(rules);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(rules.length);
        buf.writeBytes(rules);
    }

    public static class Handler implements Receiver<PacketClientSettingsRules> {

        @Override
        public void onMessage(final PacketClientSettingsRules message, ServerPlayer player) {
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    if (ClientSettingsHeld.hold(ClientSettingRules.decode(message.rules))) {
                        TrmtConfig.reread();
                    }
                }
            });
        }
    }
}
