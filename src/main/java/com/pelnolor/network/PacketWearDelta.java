package com.pelnolor.network;

import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.shorts.ShortArrayList;

import net.minecraft.server.level.ServerPlayer;

/**
 * Squares of one chunk whose wear changed within a tick: each with its new packed state (0 when it
 * no longer shows wear) and the block state it stands on.
 */
public class PacketWearDelta implements Message {

    /** A key, a state and an origin. */
    static final int SQUARE_BYTES = 10;

    int chunkX, chunkZ;
    final IntArrayList keys = new IntArrayList();
    final ShortArrayList states = new ShortArrayList();
    final IntArrayList origins = new IntArrayList();

    public PacketWearDelta() {}
    PacketWearDelta(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** A square changed; a later change of the same square comes after it and wins. */
    void add(int key, short state, int origin) {
        keys.add(key);
        states.add(state);
        origins.add(origin);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        chunkX = buf.readInt();
        chunkZ = buf.readInt();
        int count = buf.readInt();
        // A count the bytes left cannot hold is not believed.
        if (count < 0 || count > buf.readableBytes() / SQUARE_BYTES) {
            throw new IndexOutOfBoundsException("A wear delta names " + count + " squares in "
                    + buf.readableBytes() + " bytes");
        }
        for (int i = 0; i < count; i++) {
            add(buf.readInt(), buf.readShort(), buf.readInt());
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(chunkX);
        buf.writeInt(chunkZ);
        buf.writeInt(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            buf.writeInt(keys.getInt(i));
            buf.writeShort(states.getShort(i));
            buf.writeInt(origins.getInt(i));
        }
    }

    public static class Handler implements Receiver<PacketWearDelta> {

        @Override
        public void onMessage(final PacketWearDelta message, ServerPlayer player) {
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    ClientErosionCache.get().squaresArrived(message.chunkX, message.chunkZ,
                            message.keys.toIntArray(), message.states.toShortArray(), message.origins.toIntArray());
                }
            });
        }
    }
}
