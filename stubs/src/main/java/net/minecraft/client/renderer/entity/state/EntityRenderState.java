// Stand-in for the game's EntityRenderState: only what this mod calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer reads off an entity for one draw. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    /** Packed block and sky light the entity is lit with. */
    public int lightCoords;
    /** The pieces of ground its shadow falls on. */
    public final java.util.List<Object> shadowPieces = new java.util.ArrayList<>();
    /** The glowing outline's colour; 0 for none. */
    public int outlineColor;
    /** The entity's box, in blocks. */
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
