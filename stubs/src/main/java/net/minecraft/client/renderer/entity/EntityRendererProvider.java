// Stand-in for the game's EntityRendererProvider: only what this mod calls.
package net.minecraft.client.renderer.entity;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Makes an entity type's renderer once the model layers are baked. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    Object create(Context context);

    /** What a renderer is made with: the baked model layers. */
    final class Context {
        private final Function<ModelLayerLocation, ModelPart> layers;

        public Context(Function<ModelLayerLocation, ModelPart> layers) {
            this.layers = layers;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return layers.apply(layer);
        }
    }
}
