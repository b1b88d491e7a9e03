// Stand-in for Fabric API's ResourceManagerHelper: only what this mod and the start call.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.packs.PackType;

/** Holds the mods' reload listeners of one side, which the game runs after its own. */
public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> SIDES = new EnumMap<>(PackType.class);

    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelper() {}

    public static synchronized ResourceManagerHelper get(PackType type) {
        return SIDES.computeIfAbsent(type, unused -> new ResourceManagerHelper());
    }

    public void registerReloadListener(IdentifiableResourceReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners, in the order they were registered. */
    public List<IdentifiableResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }
}
