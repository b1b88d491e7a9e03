// Stand-in for DataFixerUpper's JsonOps: JSON as the plain values the stand-in codecs read; only what the loaders call.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps {
    private JsonOps() {}

    /** JSON as the plain maps, lists, texts, numbers and switches the stand-in codecs read. */
    public static Object plain(JsonElement json) {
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
