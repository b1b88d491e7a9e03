// Stand-in for NeoForge's CommonModLoader: only what this mod calls.
package net.neoforged.neoforge.internal;

public final class CommonModLoader {
    private static volatile boolean registriesLoaded;

    private CommonModLoader() {}

    /** True once loading has registered everything and baked the registries. */
    public static boolean areRegistriesLoaded() {
        return registriesLoaded;
    }

    /** The start marks the end of registration. */
    public static void registriesLoaded() {
        registriesLoaded = true;
    }
}
