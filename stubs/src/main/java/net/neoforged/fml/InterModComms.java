// Stand-in for FML's InterModComms: only what this mod calls.
package net.neoforged.fml;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** Messages mods send each other during the enqueue phase; the receiving mod takes them in the process phase. */
public final class InterModComms {
    /** One message: the mod it goes to, its method name and the thing it carries. */
    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {}

    private static final Map<String, List<IMCMessage>> QUEUED = new ConcurrentHashMap<>();

    private InterModComms() {}

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) {
            return false;
        }
        QUEUED.computeIfAbsent(modId, id -> new CopyOnWriteArrayList<>()).add(new IMCMessage(modId, method, thing));
        return true;
    }

    /** The messages sent to a mod, taken from the queue. */
    public static List<IMCMessage> getMessages(String modId) {
        List<IMCMessage> sent = QUEUED.remove(modId);
        return sent == null ? List.of() : sent;
    }
}
