// Stand-in for NeoForge's ICondition: only what this mod and the start call.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** A condition data names to load an entry or leave it out. */
public interface ICondition {
    /** The field of a data file that lists its conditions. */
    String CONDITIONS_KEY = "neoforge:conditions";

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask about the load it is part of. */
    interface IContext {}

    /**
     * Stand-in's data load: whether a data file loads. Each condition it lists is read by the codec registered under
     * its "type" and must hold; a type no mod registered, or a condition that does not read, keeps the file out.
     */
    static boolean conditionsMatched(JsonObject file) {
        if (!file.has(CONDITIONS_KEY)) {
            return true;
        }
        IContext context = new IContext() {};
        for (JsonElement each : file.getAsJsonArray(CONDITIONS_KEY)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, ?> fields = (Map<String, ?>) JsonOps.plain(each);
                MapCodec<? extends ICondition> codec =
                        NeoForgeRegistries.CONDITION_SERIALIZERS.getValue(Identifier.parse((String) fields.get("type")));
                if (codec == null || !codec.decode(fields).test(context)) {
                    return false;
                }
            } catch (RuntimeException unreadable) {
                return false;
            }
        }
        return true;
    }
}
