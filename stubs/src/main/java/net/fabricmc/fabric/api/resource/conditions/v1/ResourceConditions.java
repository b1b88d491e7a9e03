// Stand-in for Fabric API's ResourceConditions: only what this mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;

public final class ResourceConditions {
    /** The field of a data file that lists its conditions. */
    public static final String CONDITIONS_KEY = "fabric:load_conditions";

    private static final Map<Identifier, ResourceConditionType<?>> TYPES = new ConcurrentHashMap<>();

    private ResourceConditions() {}

    /** Registers a kind of condition; a second one under the same id throws, as Fabric's does. */
    public static void register(ResourceConditionType<?> type) {
        if (TYPES.putIfAbsent(type.id(), type) != null) {
            throw new IllegalArgumentException("Duplicate resource condition type: " + type.id());
        }
    }

    /**
     * Stand-in's data load: whether a data file loads, which it does when every condition it lists
     * holds. A condition of an unknown kind, or one that does not read, keeps the file out.
     */
    public static boolean loads(JsonObject file, RegistryOps.RegistryInfoLookup registryInfo) {
        if (!file.has(CONDITIONS_KEY)) {
            return true;
        }
        for (JsonElement each : file.getAsJsonArray(CONDITIONS_KEY)) {
            @SuppressWarnings("unchecked")
            Map<String, ?> fields = (Map<String, ?>) JsonOps.plain(each);
            try {
                ResourceConditionType<?> type = TYPES.get(Identifier.parse((String) fields.get("condition")));
                if (type == null || !type.codec().decode(fields).test(registryInfo)) {
                    return false;
                }
            } catch (RuntimeException unreadable) {
                return false;
            }
        }
        return true;
    }
}
