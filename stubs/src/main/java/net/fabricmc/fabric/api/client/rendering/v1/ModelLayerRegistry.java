// Stand-in for Fabric's ModelLayerRegistry: only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** Adds a mod's entity model layers to those the client bakes. */
public final class ModelLayerRegistry {
    /** The layers registered, by name. */
    public static final Map<ModelLayerLocation, TexturedLayerDefinitionProvider> LAYERS = new ConcurrentHashMap<>();

    private ModelLayerRegistry() {
    }

    public static void registerModelLayer(ModelLayerLocation layer, TexturedLayerDefinitionProvider provider) {
        LAYERS.put(layer, provider);
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }
}
