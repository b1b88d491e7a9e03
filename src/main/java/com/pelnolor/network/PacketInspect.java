package com.pelnolor.network;

import com.pelnolor.client.InspectionCache;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.erosion.RecordReadout;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * A client asks the server what the record of a square says; the server replies with an
 * {@link Answer}.
 */
public class PacketInspect implements Message {

    int x, y, z;

    public PacketInspect() {}
    PacketInspect(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        x = buf.readInt();
        y = buf.readInt();
        z = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(y);
        buf.writeInt(z);
    }

    /** What a square's record says of itself. */
    public static final class Readout {
        /** Packed, frozen and reinforcement bits included. */
        public final short state;
        /** The light it gives, 0 to 15. */
        public final int light;
        /** How far it is towards its next stage, 0 to 1. */
        public final float progress;
        /** Not 0 when warded. */
        public final int ward;

        Readout(short state, int light, float progress, int ward) {
            this.state = state;
            this.light = light;
            this.progress = progress;
            this.ward = ward;
        }

        static Readout of(ErosionEntry entry) {
            return new Readout(entry.packState(), entry.getLight(),
                    RecordReadout.progress(entry.getWear(), entry.effectiveThreshold()), entry.getWard());
        }
    }

    /**
     * The readout of the square, null when it has no record: on the server the record's own, on a
     * client the server's last reply, which is asked for again when missing or old.
     */
    public static Readout readout(Level level, int x, int y, int z) {
        if (level == null) return null;
        if (level.isClientSide()) return InspectionCache.readout(x, y, z);
        ErosionEntry entry = ErosionStore.get().getEntry(level, x, y, z);
        return entry == null ? null : Readout.of(entry);
    }

    /** Asks the server about a square. */
    public static void ask(int x, int y, int z) {
        TrmtNetwork.sendToServer(new PacketInspect(x, y, z));
    }

    public static class Handler implements Receiver<PacketInspect> {

        @Override
        public void onMessage(final PacketInspect message, ServerPlayer player) {
            final ServerPlayer from = player;
            if (from == null) return;
            MainThread.onServer(new Runnable() {
                @Override public void run() {
                    // Answered from the asker's own level, where only loaded chunks have records.
                    TrmtNetwork.send(new Answer(message.x, message.y, message.z,
                            readout(from.level(), message.x, message.y, message.z)), from);
                }
            });
        }
    }

    /** The server's reply: the square, and its readout when it has a record. */
    public static class Answer implements Message {

        int x, y, z;
        Readout readout;

        public Answer() {}
        Answer(int x, int y, int z, Readout readout) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.readout = readout;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            x = buf.readInt();
            y = buf.readInt();
            z = buf.readInt();
            // A false flag means no record, and nothing follows it.
            readout = buf.readBoolean()
                    ? new Readout(buf.readShort(), buf.readUnsignedByte(), buf.readFloat(), buf.readInt())
                    : null;
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeInt(x);
            buf.writeInt(y);
            buf.writeInt(z);
            buf.writeBoolean(readout != null);
            if (readout == null) return;
            buf.writeShort(readout.state);
            buf.writeByte(readout.light);
            buf.writeFloat(readout.progress);
            buf.writeInt(readout.ward);
        }

        public static class Handler implements Receiver<Answer> {

            @Override
            public void onMessage(final Answer message, ServerPlayer player) {
                MainThread.onClient(new Runnable() {
                    @Override public void run() {
                        InspectionCache.answered(message.x, message.y, message.z, message.readout);
                    }
                });
            }
        }
    }
}
