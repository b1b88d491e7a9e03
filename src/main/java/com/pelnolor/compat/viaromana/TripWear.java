package com.pelnolor.compat.viaromana;

import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.surface.SurfaceRegistry;
import com.pelnolor.util.Worlds;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Wears the charted road a fast trip went along: once the player arrives,
 * every square of the route's line is stepped on, and the squares beside it
 * by the side bleed.
 */
public final class TripWear {

    /** How many ticks a trip waits for the player to arrive before it is dropped. */
    static final int LANDS_WITHIN = 100;

    /** How near to the asked end counts as arrived, in blocks. */
    static final double ARRIVED = 6.0;

    /** How near the start node has to be to where the player set off, in blocks. */
    static final double DEPARTS_WITHIN = 8.0;

    /** The most nodes the route search visits. */
    static final int ROUTE_LIMIT = 8192;

    /** Trips asked for, from whatever thread asked. */
    private static final ConcurrentLinkedQueue<Trip> ASKED = new ConcurrentLinkedQueue<>();

    /** Trips waiting for arrival. Server thread only. */
    private static final java.util.List<Trip> WAITING = new java.util.ArrayList<>();

    private TripWear() {
    }

    /** One charted trip: who, where it left, where it asked to arrive. */
    private static final class Trip {
        final UUID player;
        final net.minecraft.class_3218 level;
        final net.minecraft.class_2338 sign;
        final net.minecraft.class_2338 from;
        final net.minecraft.class_2338 to;
        /** Ticks waited for the arrival. */
        int waited;

        Trip(UUID player, net.minecraft.class_3218 level, net.minecraft.class_2338 sign,
                net.minecraft.class_2338 from, net.minecraft.class_2338 to) {
            this.player = player;
            this.level = level;
            this.sign = sign;
            this.from = from;
            this.to = to;
        }
    }

    /**
     * A charted trip was asked for.
     *
     * @param request whatever Via Romana asked with
     * @param level   the world the player stands in
     * @param player  the traveller
     */
    public static void requested(Object request, net.minecraft.class_1937 level,
            net.minecraft.class_1657 player) {
        // Only server players on a server level with the setting on and Via Romana ready are
        // tracked.
        if (!TrmtConfig.viaRomanaTripWear || level == null || level.method_8608()
                || !(level instanceof net.minecraft.class_3218)
                || !(player instanceof net.minecraft.class_3222) || !ViaRomana.ready()) {
            return;
        }
        net.minecraft.class_2338 to = ViaRomana.destinationOf(request);
        if (to == null) {
            return;
        }
        // The player's position is taken when the trip is asked for, which is where the trip
        // leaves from. The sign may be null, and land falls back on it.
        ASKED.add(new Trip(player.method_5667(), (net.minecraft.class_3218) level,
                ViaRomana.originOf(request), player.method_24515(), to));
    }

    /** Takes the trips in, and settles whichever have arrived. Server thread. */
    public static void tick() {
        Trip asked;
        // Draining here keeps WAITING on the server thread alone.
        while ((asked = ASKED.poll()) != null) {
            WAITING.add(asked);
        }
        if (WAITING.isEmpty()) {
            return;
        }
        net.minecraft.server.MinecraftServer server = Trmt.runningServer();
        java.util.Iterator<Trip> each = WAITING.iterator();
        while (each.hasNext()) {
            Trip trip = each.next();
            // With no server, or the player offline, the trip only ages.
            net.minecraft.class_3222 player = server == null ? null
                    : server.method_3760().method_14602(trip.player);
            // A player in another level keeps waiting until the trip times out.
            if (player != null && player.method_37908() == trip.level
                    && arrived(player, trip.to)) {
                // The trip is removed before wearing, so a failure in land cannot make it run
                // again.
                each.remove();
                land(trip, player);
            } else if (++trip.waited > LANDS_WITHIN) {
                each.remove();
            }
        }
    }

    /** Drops every trip. */
    public static void forget() {
        ASKED.clear();
        WAITING.clear();
    }

    /**
     * Whether the player stands within {@link #ARRIVED} blocks of the asked
     * end, horizontally.
     *
     * @param player the traveller
     * @param to     the asked end
     */
    private static boolean arrived(net.minecraft.class_3222 player, net.minecraft.class_2338 to) {
        // Horizontal only, measured to the block's centre. 6 blocks means a squared distance of at
        // most 36.
        double dx = player.method_23317() - (to.method_10263() + 0.5);
        double dz = player.method_23321() - (to.method_10260() + 0.5);
        return dx * dx + dz * dz <= ARRIVED * ARRIVED;
    }

    /**
     * Wears the road along the trip's route.
     *
     * @param trip   the trip
     * @param player the traveller
     */
    private static void land(Trip trip, net.minecraft.class_3222 player) {
        // integration.viaRomanaTripSteps, weighted as the player's own steps are.
        float amount = RoadRules.tripAmount(TrmtConfig.viaRomanaTripWear,
                TrmtConfig.viaRomanaTripSteps,
                TrmtConfig.multiplierPlayer * ErosionEngine.multiplierFor(player));
        // Zero when the setting is off, or the steps or the player's weight are not positive.
        // Nothing is worn and nothing is logged.
        if (amount <= 0.0f) {
            return;
        }
        Object graph = ViaRomana.graph(trip.level);
        // The sign's node is preferred. Otherwise the nearest node within 8 blocks of the set-off
        // spot is used.
        Object start = trip.sign == null ? null : ViaRomana.nodeBySign(graph, trip.sign);
        if (start == null) {
            start = ViaRomana.nearestNode(graph, trip.from, DEPARTS_WITHIN);
        }
        Object end = ViaRomana.nodeAt(graph, trip.to);
        java.util.List<net.minecraft.class_2338> route = route(graph, start, end);
        // A missing node or a one-node trail has no segment to wear.
        if (route.size() < 2) {
            return;
        }
        RoadSquares road = new RoadSquares();
        for (int i = 1; i < route.size(); ++i) {
            net.minecraft.class_2338 previous = route.get(i - 1);
            net.minecraft.class_2338 next = route.get(i);
            road.addSegment(previous.method_10263(), previous.method_10264(),
                    previous.method_10260(), next.method_10263(), next.method_10264(),
                    next.method_10260());
        }
        // Only the line squares are counted in worn, and that is the count the log reports against
        // the line's size.
        int worn = wear(trip.level, road.line(), amount);
        // The squares beside the line take the side bleed's share.
        if (TrmtConfig.bleedSide > 0.0f) {
            // For example, amount 2 with bleedSide 0.25 wears each shoulder by 0.5.
            wear(trip.level, road.besideLine(), amount * TrmtConfig.bleedSide);
        }
        Trmt.LOG.info("Via Romana: {}'s fast trip from {} to {} went along {} nodes of road and"
                + " wore {} of its {} squares, each by {} of a step (integration.viaRomanaTripSteps {})",
                player.method_7334().getName(), route.get(0), route.get(route.size() - 1),
                route.size(), worn, road.line().size(), amount, TrmtConfig.viaRomanaTripSteps);
    }

    /**
     * The node trail between two nodes, by the graph's own links, found
     * breadth first.
     *
     * @param graph the graph
     * @param from  the node it starts at
     * @param to    the node it ends at
     * @return the node positions along the way, start first — empty when
     *         there is no such trail
     */
    static java.util.List<net.minecraft.class_2338> route(Object graph, Object from, Object to) {
        net.minecraft.class_2338 a = ViaRomana.posOf(from);
        net.minecraft.class_2338 b = ViaRomana.posOf(to);
        if (graph == null || a == null || b == null) {
            return java.util.Collections.emptyList();
        }
        Map<Long, Long> cameFrom = new HashMap<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        long goal = b.method_10063();
        // The start maps to null, which is what ends the walk back below.
        cameFrom.put(a.method_10063(), null);
        queue.add(a.method_10063());
        // The cap counts nodes found, not nodes visited. If the goal was found before the cap
        // stopped the search, a trail is still returned.
        while (!queue.isEmpty() && cameFrom.size() <= ROUTE_LIMIT) {
            long here = queue.poll();
            // When from and to are the same node, the trail is that one node, which land rejects.
            if (here == goal) {
                break;
            }
            // The start node is already in hand; every other one is looked up by position.
            Object node = here == a.method_10063() ? from
                    : ViaRomana.nodeAt(graph, net.minecraft.class_2338.method_10092(here));
            for (long next : ViaRomana.linksOf(node)) {
                // Only the first discovery is kept, so the trail uses the fewest links.
                if (!cameFrom.containsKey(next)) {
                    cameFrom.put(next, here);
                    queue.add(next);
                }
            }
        }
        if (!cameFrom.containsKey(goal)) {
            return java.util.Collections.emptyList();
        }
        java.util.List<net.minecraft.class_2338> out = new java.util.ArrayList<>();
        // Walks back from the goal through each node's predecessor, then reverses the list so it
        // runs start first.
        for (Long at = goal; at != null; at = cameFrom.get(at)) {
            out.add(net.minecraft.class_2338.method_10092(at));
        }
        java.util.Collections.reverse(out);
        return out;
    }

    /**
     * Steps every square that has ground to step on.
     *
     * @param level  the world
     * @param squares the squares
     * @param amount the weight of one step on each
     * @return how many were worn
     */
    private static int wear(net.minecraft.class_3218 level, java.util.List<int[]> squares, float amount) {
        int worn = 0;
        for (int[] square : squares) {
            int y = groundAt(level, square[0], square[1], square[2]);
            if (y == Integer.MIN_VALUE) {
                continue;
            }
            ErosionEngine.get().step(level, square[0], y, square[2], amount);
            ++worn;
        }
        return worn;
    }

    /**
     * The walking surface of one column: the nearest staged square to the
     * line's height, up to two blocks above or below, with no opaque block on
     * top of it.
     *
     * @param level the level
     * @param x     the column
     * @param y     the line's height there
     * @param z     the column
     * @return the height found, or {@link Integer#MIN_VALUE} when a square
     *         searched is not loaded or this column has none
     */
    private static int groundAt(net.minecraft.class_3218 level, int x, int y, int z) {
        // Tries y, y+1, y-1, y+2, y-2 in that order, so the nearest match wins and the higher of
        // two equal distances is tried first.
        for (int off = 0; off <= 2; ++off) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                int at = y + off * sign;
                if (!Worlds.loaded(level, x, at, z)) {
                    // One unloaded square gives up the whole column, even if other heights were
                    // loaded.
                    return Integer.MIN_VALUE;
                }
                net.minecraft.class_2680 state = Worlds.stateAt(level, x, at, z);
                // A staged square under an opaque block is buried, not walked on.
                if (SurfaceRegistry.isStaged(state) && !Worlds.isOpaque(level, x, at + 1, z)) {
                    return at;
                }
                if (off == 0) {
                    // At offset 0 both signs would test the same height.
                    break;
                }
            }
        }
        return Integer.MIN_VALUE;
    }
}
