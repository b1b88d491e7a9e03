// Stand-in for the game's EntityModel: only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** An entity's model: its baked parts, posed from the entity's render state before each draw. */
public abstract class EntityModel<S extends EntityRenderState> {
    private final ModelPart root;

    protected EntityModel(ModelPart root) {
        this.root = root;
    }

    /** Poses the parts for one draw. */
    public abstract void setupAnim(S state);
}
