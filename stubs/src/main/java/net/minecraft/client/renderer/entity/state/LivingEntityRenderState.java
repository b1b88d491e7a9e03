// Stand-in for the game's LivingEntityRenderState: only what this mod calls.
package net.minecraft.client.renderer.entity.state;

/** A living entity's draw state: its head's turn against its body and its walk. */
public class LivingEntityRenderState extends EntityRenderState {
    /** Head yaw relative to the body, in degrees. */
    public float yRot;
    /** Head pitch, in degrees. */
    public float xRot;
    /** How far the walk cycle has gone. */
    public float walkAnimationPos;
    /** How fast the entity walks, 0 standing to 1. */
    public float walkAnimationSpeed;
}
