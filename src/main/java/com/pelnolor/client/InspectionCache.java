package com.pelnolor.client;

import com.pelnolor.network.PacketInspect;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * The server's inspection readouts of the squares a tooltip on this client looks at. The server is
 * asked only once a tooltip mod has said it reads wear here.
 */
public final class InspectionCache {
    /** How long a reply stands before its square is asked about again; also the least time between asks. */
    static final long ASK_AGAIN_MS = 1_000;

    /** The most squares kept; past it all are forgotten at once. */
    static final int KEPT_MOST = 256;

    private static volatile boolean reader;

    /** Packed position -> what is known of the square. */
    private static final Map<Long, Held> HELD = new ConcurrentHashMap<>();

    private InspectionCache() {
    }

    /** A square asked about, and the last reply for it. */
    private static final class Held {
        volatile PacketInspect.Readout readout;
        volatile long answeredAt = Long.MIN_VALUE;
        volatile long askedAt = Long.MIN_VALUE;
    }

    /** A tooltip mod reads wear on this client, so readouts are asked for from now on. */
    public static void noteReader() {
        reader = true;
    }

    /**
     * The last reply for the square, null before one came or when no record is there. When the
     * reply is missing or old, the server is asked again.
     */
    public static PacketInspect.Readout readout(int x, int y, int z) {
        long key = new BlockPos(x, y, z).asLong();
        Held held = HELD.get(key);
        if (reader) {
            if (held == null) {
                held = new Held();
                if (HELD.size() >= KEPT_MOST) {
                    HELD.clear();
                }
                HELD.put(key, held);
            }
            long now = System.currentTimeMillis();
            // The sums are written as differences, so the starting MIN_VALUE reads as long ago.
            if (now - ASK_AGAIN_MS >= held.answeredAt && now - ASK_AGAIN_MS >= held.askedAt) {
                held.askedAt = now;
                PacketInspect.ask(x, y, z);
            }
        }
        return held == null ? null : held.readout;
    }

    /** The server's reply for a square; null when no record is there. */
    public static void answered(int x, int y, int z, PacketInspect.Readout readout) {
        Held held = HELD.get(new BlockPos(x, y, z).asLong());
        // A square no longer asked about is not kept.
        if (held == null) {
            return;
        }
        held.readout = readout;
        held.answeredAt = System.currentTimeMillis();
    }
}
