/*
 * Turns one chunk's erosion data into four parallel arrays, one record per square that shows wear
 * or gives light, and sends them to the client. On the server, of reads the data and the level's
 * current block states, and toBytes writes the chunk coordinates, the restated flag, a count and
 * fixed 11-byte records. fromBytes checks the count against the bytes left before reading. The
 * handler then queues the arrays onto the client's main thread for
 * ClientErosionCache.chunkArrived.
 */
package com.pelnolor.network;

import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.erosion.ChunkErosionData;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.util.MainThread;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * One chunk's wear, whole: each square that shows wear or gives light, with its packed state, the
 * block state it stands on and its light. Restated when sent again for a chunk the client holds.
 */
public class PacketChunkOverlay implements Message {

    /** A key, a state, an origin and a light. */
    static final int RECORD_BYTES = 11;

    int chunkX, chunkZ;
    boolean restated;
    /**
     * Parallel arrays: index i of keys, states, origins and lights describes one square, and all
     * four keep the same length.
     */
    int[] keys = new int[0];
    short[] states = new short[0];
    int[] origins = new int[0];
    byte[] lights = new byte[0];

    public PacketChunkOverlay() {}

    /** The chunk's records as its level stands now; an absent or empty chunk sends none. */
    static PacketChunkOverlay of(Level level, int chunkX, int chunkZ, ChunkErosionData data, boolean restated) {
        PacketChunkOverlay made = new PacketChunkOverlay();
        made.chunkX = chunkX;
        made.chunkZ = chunkZ;
        made.restated = restated;
        // A null data gives no keys, so the loop below never calls get on a null data.
        int[] held = data == null ? new int[0] : data.keys();
        made.keys = new int[held.length];
        made.states = new short[held.length];
        made.origins = new int[held.length];
        made.lights = new byte[held.length];
        // Counts the records kept; the arrays are sized for every key and trimmed to this count
        // afterwards.
        int count = 0;
        for (int key : held) {
            ErosionEntry entry = data.get(key);
            // Squares that show nothing send 0, as their deltas do.
            short state = entry == null || !entry.isVisible() ? 0 : entry.packState();
            int light = entry == null ? 0 : entry.getLight();
            if (state == 0 && light == 0) continue;
            // The key's local coordinates are offset by the chunk's first block; chunkX -2 and
            // localX 5 give -32 + 5 = -27.
            BlockPos at = new BlockPos((chunkX << 4) + ErosionKey.localX(key), ErosionKey.y(key),
                    (chunkZ << 4) + ErosionKey.localZ(key));
            made.keys[count] = key;
            made.states[count] = state;
            // The origin is the numeric id of the block state standing at the square in the level
            // now, not a value held in the record.
            made.origins[count] = Block.getId(level.getBlockState(at));
            made.lights[count++] = (byte) light;
        }
        // Trims away the unused tail; 10 keys with 3 skipped leave arrays of 7.
        made.keys = Arrays.copyOf(made.keys, count);
        made.states = Arrays.copyOf(made.states, count);
        made.origins = Arrays.copyOf(made.origins, count);
        made.lights = Arrays.copyOf(made.lights, count);
        return made;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        chunkX = buf.readInt();
        chunkZ = buf.readInt();
        restated = buf.readBoolean();
        int count = buf.readInt();
        // A count the bytes left cannot hold is not believed.
        if (count < 0 || count > buf.readableBytes() / RECORD_BYTES) {
            throw new IndexOutOfBoundsException("A chunk overlay names " + count + " records in "
                    + buf.readableBytes() + " bytes");
        }
        keys = new int[count];
        states = new short[count];
        origins = new int[count];
        lights = new byte[count];
        for (int i = 0; i < count; i++) {
            keys[i] = buf.readInt();
            states[i] = buf.readShort();
            origins[i] = buf.readInt();
            lights[i] = buf.readByte();
        }
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // The field order here must match fromBytes exactly, or every later record is misread.
        buf.writeInt(chunkX);
        buf.writeInt(chunkZ);
        buf.writeBoolean(restated);
        buf.writeInt(keys.length);
        for (int i = 0; i < keys.length; i++) {
            buf.writeInt(keys[i]);
            buf.writeShort(states[i]);
            buf.writeInt(origins[i]);
            buf.writeByte(lights[i]);
        }
    }

    public static class Handler implements Receiver<PacketChunkOverlay> {

        @Override
        public void onMessage(final PacketChunkOverlay message, ServerPlayer player) {
            // The arrays are handed to the client's main thread rather than applied where the
            // message arrived.
            MainThread.onClient(new Runnable() {
                @Override public void run() {
                    ClientErosionCache.get().chunkArrived(message.chunkX, message.chunkZ, message.restated,
                            message.keys, message.states, message.origins, message.lights);
                }
            });
        }
    }
}
