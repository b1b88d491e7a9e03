package com.pelnolor.compat.viaromana;

import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_6862;

/**
 * Every lookup of {@code net.rasanovum.viaromana.*} in this package is here. Via Romana's path graph,
 * its teleport request and its path block tag are reached reflectively, so the two mods are never
 * built against each other.
 * <p>
 * {@link #ready()} resolves every lookup once; if any of them fails, the whole link is given up and
 * that is logged a single time.
 */
public final class ViaRomana {

    /** What Via Romana answers to in ModsPresent. */
    public static final String MOD_ID = "via_romana";

    /**
     * The class names are strings so neither mod is built against the other. If Via Romana renames
     * any of them, resolve fails as a whole.
     */
    static final String GRAPH = "net.rasanovum.viaromana.path.PathGraph";
    static final String NODE = "net.rasanovum.viaromana.path.Node";
    static final String TRIP = "net.rasanovum.viaromana.network.packets.TeleportRequestC2S";
    static final String TAGS = "net.rasanovum.viaromana.tags.TagGenerator";

    /**
     * These are written only inside resolve. Methods taking a graph, node or request can only get
     * one after ready() succeeded, so these are set by then.
     */
    private static Method graphOf;
    private static Method nearby;
    private static Method nodeAt;
    private static Method nodeBySign;
    private static Method nearest;
    private static Method nodePos;
    private static Method links;
    private static Method originSign;
    private static Method destination;
    private static class_6862<class_2248> pathTag;
    /** 0 unresolved, 1 ready, negative gone for good. */
    private static volatile int resolved;

    private ViaRomana() {
        // static only
    }

    /** Whether Via Romana is installed, before asking whether it can still be talked to. */
    public static boolean present() {
        return ModsPresent.has(MOD_ID);
    }

    /** Resolves everything once and says, once, if it cannot. */
    static boolean ready() {
        if (!present()) {
            return false;
        }
        // This read happens without the lock; resolve checks again under the lock, so threads that
        // race here resolve only once.
        if (resolved == 0) {
            resolve();
        }
        return resolved > 0;
    }

    @SuppressWarnings("unchecked")
    private static synchronized void resolve() {
        // Another thread may have resolved while this one waited for the lock.
        if (resolved != 0) {
            return;
        }
        try {
            Class<?> graph = Class.forName(GRAPH);
            Class<?> node = Class.forName(NODE);
            Class<?> trip = Class.forName(TRIP);
            graphOf = graph.getMethod("getInstance", class_3218.class);
            nearby = graph.getMethod("queryNearby", class_2338.class, double.class);
            nodeAt = graph.getMethod("getNodeAt", class_2338.class);
            nodeBySign = graph.getMethod("getNodeBySignPos", class_2338.class);
            nearest = graph.getMethod("getNearestNode", class_2338.class, double.class);
            nodePos = node.getMethod("getBlockPos");
            links = node.getMethod("getConnectedNodes");
            originSign = trip.getMethod("originSignPos");
            destination = trip.getMethod("destinationPos");
            pathTag = (class_6862<class_2248>) Class.forName(TAGS).getField("PATH_BLOCK_TAG").get(null);
            // This is written last, so a reader that sees 1 in the volatile field also sees every
            // lookup above.
            resolved = 1;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError gone) {
            // This is permanent. Nothing resets it to 0, so there is never a retry and the warning
            // appears once.
            resolved = -1;
            Trmt.LOG.warn("Via Romana is installed, but this mod could not find what it asks of it ({}), so worn"
                            + " ground is not offered to it as road, a fast trip wears nothing and a charted road heals"
                            + " as any other ground. Via Romana 2.2.3 is the version this was written against. This is"
                            + " said once.",
                    gone.toString());
        }
    }

    // Whether the block carries Via Romana's path block tag.
    static boolean isPathBlock(class_2680 state) {
        // The tag field could hold null, and then the tag test is skipped rather than called with
        // it.
        return state != null && ready() && pathTag != null && state.method_26164(pathTag);
    }

    // --- The graph Via Romana builds and keeps. Each of these answers null or empty on any failure and
    // --- lets the caller go on. -------------------------------------------------------------------------

    static Object graph(class_3218 world) {
        if (world == null || !ready()) {
            return null;
        }
        try {
            // getInstance is static, so there is no receiver.
            return graphOf.invoke(null, world);
        } catch (ReflectiveOperationException | RuntimeException noGraph) {
            return null;
        }
    }

    static List<Object> nearby(Object graph, class_2338 centre, double radius) {
        if (graph == null) {
            return Collections.emptyList();
        }
        try {
            Object found = nearby.invoke(graph, centre, radius);
            // The answer is copied into a new list, so the caller holds nothing of Via Romana's.
            // Anything that is not a Collection counts as nothing nearby.
            return found instanceof Collection<?> ? new ArrayList<>((Collection<?>) found) : Collections.emptyList();
        } catch (ReflectiveOperationException | RuntimeException racing) {
            return Collections.emptyList();
        }
    }

    /** The node sitting on this position, or null where there is none. */
    static Object nodeAt(Object graph, class_2338 pos) {
        return optional(graph, nodeAt, pos);
    }

    static Object nodeBySign(Object graph, class_2338 sign) {
        return optional(graph, nodeBySign, sign);
    }

    static Object nearestNode(Object graph, class_2338 pos, double within) {
        if (graph == null || pos == null) {
            return null;
        }
        try {
            return unwrap(nearest.invoke(graph, pos, within));
        } catch (ReflectiveOperationException | RuntimeException racing) {
            return null;
        }
    }

    // --- Unwrapping values Via Romana handed over, each guarded the same way. ---------------------------

    private static Object optional(Object graph, Method method, class_2338 pos) {
        if (graph == null || pos == null) {
            return null;
        }
        try {
            return unwrap(method.invoke(graph, pos));
        } catch (ReflectiveOperationException | RuntimeException racing) {
            return null;
        }
    }

    /**
     * Only an Optional answer is understood; any other return, even a bare node, gives null.
     */
    private static Object unwrap(Object answer) {
        return answer instanceof Optional<?> ? ((Optional<?>) answer).orElse(null) : null;
    }

    static class_2338 posOf(Object node) {
        if (node == null) {
            return null;
        }
        try {
            Object pos = nodePos.invoke(node);
            return pos instanceof class_2338 ? (class_2338) pos : null;
        } catch (ReflectiveOperationException | RuntimeException racing) {
            return null;
        }
    }

    /** The nodes one node is connected to, as Via Romana packed them. Empty, not null, where the answer will not come. */
    static long[] linksOf(Object node) {
        if (node == null) {
            return new long[0];
        }
        try {
            Object set = links.invoke(node);
            if (!(set instanceof Collection<?> each)) {
                return new long[0];
            }
            // The array is sized to the collection. A set that grows during the loop is cut off by
            // the bound check, and non-Long entries are skipped. Three entries with one non-Long
            // give a two-long array.
            long[] out = new long[each.size()];
            int at = 0;
            for (Object packed : each) {
                if (at < out.length && packed instanceof Long) {
                    out[at++] = (Long) packed;
                }
            }
            return at == out.length ? out : Arrays.copyOf(out, at);
        } catch (ReflectiveOperationException | RuntimeException racing) {
            return new long[0];
        }
    }

    // --- The teleport request Via Romana handles. Each answers null rather than throwing. ---------------

    static class_2338 originOf(Object request) {
        return position(request, originSign);
    }

    static class_2338 destinationOf(Object request) {
        return position(request, destination);
    }

    private static class_2338 position(Object request, Method method) {
        // A request can reach here from the trip hook without ready() having run, so it is checked
        // here.
        if (request == null || !ready()) {
            return null;
        }
        try {
            Object pos = method.invoke(request);
            return pos instanceof class_2338 ? (class_2338) pos : null;
        } catch (ReflectiveOperationException | RuntimeException wrongType) {
            return null;
        }
    }
}
