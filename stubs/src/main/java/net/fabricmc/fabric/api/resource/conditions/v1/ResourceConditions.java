// Stand-in for Fabric API's ResourceConditions: only what this mod calls.
package net.fabricmc.fabric.api.resource.conditions.v1;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
            Map<String, ?> fields = (Map<String, ?>) plain(each);
            ResourceConditionType<?> type = TYPES.get(Identifier.parse((String) fields.get("condition")));
            try {
                if (type == null || !type.codec().decode(fields).test(registryInfo)) {
                    return false;
                }
            } catch (RuntimeException unreadable) {
                return false;
            }
        }
        return true;
    }

    /** JSON as the plain maps, lists, texts, numbers and switches the stand-in codecs read. */
    private static Object plain(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> out = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(field -> out.put(field.getKey(), plain(field.getValue())));
            return out;
        }
        if (json.isJsonArray()) {
            List<Object> out = new ArrayList<>();
            json.getAsJsonArray().forEach(item -> out.add(plain(item)));
            return out;
        }
        if (json.isJsonNull()) {
            return null;
        }
        return json.getAsJsonPrimitive().isString() ? json.getAsString()
                : json.getAsJsonPrimitive().isBoolean() ? (Object) json.getAsBoolean() : json.getAsNumber();
    }
}
