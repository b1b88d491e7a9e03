// Stand-in for the game's PartPose: only what this mod calls.
package net.minecraft.client.model.geom;

/** Where a model part's pivot sits in its parent, in pixels. */
public record PartPose(float x, float y, float z) {
    public static final PartPose ZERO = new PartPose(0, 0, 0);

    public static PartPose offset(float x, float y, float z) {
        return new PartPose(x, y, z);
    }
}
