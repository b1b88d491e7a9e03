// Stand-in for the game's EntityRenderer: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/** Reads an entity into a draw state. */
public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    /** A fresh state read off the entity: where it is and its box. */
    @SuppressWarnings("unchecked")
    public S createRenderState(T entity, float partialTick) {
        S state = (S) new EntityRenderState();
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        return state;
    }
}
