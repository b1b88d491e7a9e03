/*
 * Carries one square's world coordinates and the light its record now gives, written as three ints
 * and one byte. The handler passes them to ClientErosionCache.lightArrived on the client's main
 * thread.
 */
package com.pelnolor.network;

import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;

/**
 * A square's light changed: the light its record now gives, 0 to 15.
 */
public class PacketLightDelta implements Message {

    int x, y, z;
    int light;

    public PacketLightDelta() {}
    PacketLightDelta(int x, int y, int z, int light) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.light = light;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
        // Read unsigned, so a light written as 0 to 15 comes back unchanged rather than
        // sign-extended.
        light = buf.readUnsignedByte();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
        // writeByte keeps only the low 8 bits, which leaves 0 to 15 intact.
        buf.writeByte(light);
    }

    public static class Handler implements Receiver<PacketLightDelta> {

        @Override
        public void onMessage(final PacketLightDelta message, ServerPlayer player) {
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    ClientErosionCache.get().lightArrived(message.x, message.y, message.z, message.light);
                }
            });
        }
    }
}
