// Stand-in for the game's FeatureFlagSet: only what this mod calls.
package net.minecraft.world.flag;

/** The experimental features something needs; the stand-in runs with the vanilla ones only. */
public final class FeatureFlagSet {
    FeatureFlagSet() {}
}
