// Stand-in for FML's FMLEnvironment: only what this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Set by the start before any mod is constructed. */
    public static volatile Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {}

    public static Dist getDist() {
        return dist;
    }

    /** A run from a mod's development workspace is not production. */
    public static boolean isProduction() {
        return !Boolean.getBoolean("neoforge.development");
    }
}
