package com.pelnolor.compat.viaromana;

import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;

/**
 * Which charted roads pass through a chunk, so their squares can heal at
 * {@code viaRomanaRoadHealing} of the ordinary speed.
 */
public final class RoadHealing {

    /** How far around a chunk's middle nodes are looked for, in blocks. */
    static final double REACH = 44.0;

    /** Whether it has been said once this session. */
    private static volatile boolean said;

    private RoadHealing() {
    }

    /**
     * Every charted road through one chunk.
     *
     * @param world  the level asked about
     * @param chunkX the chunk
     * @param chunkZ the chunk
     * @param lowest the lowest ground the column reads
     * @param highest the highest
     * @return the roads, or {@code null} when the pass is off, the world is not
     *         a server level, Via Romana is not ready, or nothing charted passes.
     */
    public static RoadSquares inChunk(net.minecraft.class_1937 world, int chunkX, int chunkZ,
            int lowest, int highest) {
        // At 1.0 or more there is no slow-down, so the graph is not searched at all.
        if (TrmtConfig.viaRomanaRoadHealing >= 1.0) {
            return null; // at full speed roads heal like any other ground
        }
        if (!(world instanceof net.minecraft.class_3218) || !ViaRomana.ready()) {
            return null;
        }
        Object graph = ViaRomana.graph((net.minecraft.class_3218) world);
        if (graph == null) {
            return null;
        }
        // A chunk's origin in blocks. Chunk 3 covers x 48 to 63.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        RoadSquares road = new RoadSquares();
        // Half the height band plus 3. For lowest 60 and highest 70 this gives 5 + 3 = 8.
        double half = (Math.max(lowest, highest) - Math.min(lowest, highest)) / 2.0 + 2.0 + 1.0;
        // The middle of the chunk at mid-height, and a radius that also covers
        // the height band of the ground.
        net.minecraft.class_2338 middle = new net.minecraft.class_2338(
                minX + 8, (lowest + highest) / 2, minZ + 8);
        // Widens the flat reach by that half height. With half = 8 the radius is sqrt(44² + 8²),
        // about 44.7.
        double reach = Math.sqrt(REACH * REACH + half * half);
        for (Object node : ViaRomana.nearby(graph, middle, reach)) {
            net.minecraft.class_2338 first = ViaRomana.posOf(node);
            if (first == null) {
                // A node with no position has no links to lay.
                continue;
            }
            for (long packed : ViaRomana.linksOf(node)) {
                net.minecraft.class_2338 second = net.minecraft.class_2338.method_10092(packed);
                // Only links whose bounds touch the chunk, with a block to spare.
                if (Math.max(first.method_10263(), second.method_10263()) < minX - 1
                        || Math.min(first.method_10263(), second.method_10263()) > minX + 16
                        || Math.max(first.method_10260(), second.method_10260()) < minZ - 1
                        || Math.min(first.method_10260(), second.method_10260()) > minZ + 16) {
                    continue;
                }
                // A link seen from both of its nodes is laid twice. RoadSquares keeps the first
                // ground per column, so the repeat adds no squares.
                road.addSegment(first.method_10263(), first.method_10264(), first.method_10260(),
                        second.method_10263(), second.method_10264(), second.method_10260());
            }
        }
        // Links were found, but none lies in this chunk. This returns the same null as no road.
        if (road.isEmpty()) {
            return null;
        }
        if (!said) {
            said = true;
            Trmt.LOG.info("Via Romana: a charted road crosses chunk {}, {}, and its squares heal at"
                    + " {} of the ordinary speed (integration.viaRomanaRoadHealing). Said once a"
                    + " session.", chunkX, chunkZ, TrmtConfig.viaRomanaRoadHealing);
        }
        return road;
    }
}
