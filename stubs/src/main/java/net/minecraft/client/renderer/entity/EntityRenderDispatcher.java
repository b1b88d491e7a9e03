// Stand-in for the game's EntityRenderDispatcher: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** Finds an entity's renderer; here every entity is read by the one plain renderer. */
public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>();

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) plain;
    }
}
