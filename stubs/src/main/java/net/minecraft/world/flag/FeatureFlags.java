// Stand-in for the game's FeatureFlags: only what this mod calls.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /** The features every world has. */
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {}
}
