// Stand-in for NeoForge's EntityRenderersEvent: only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus as the client makes its entity renderers. */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    /** The model layers to bake. */
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        /** The layers registered, by name, for the client to bake. */
        public final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) {
            layers.put(layer, supplier);
        }
    }

    /** The entity types' renderers. */
    public static class RegisterRenderers extends EntityRenderersEvent {
        /** The providers registered, by entity type, for the client to make its renderers with. */
        public final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }
    }
}
