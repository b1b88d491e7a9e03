// Stand-in for the game's RegistryOps: only what this mod calls.
package net.minecraft.resources;

public final class RegistryOps {
    private RegistryOps() {}

    /** What a data load may look up in the registries while it reads; the stand-in's loads look up nothing. */
    public interface RegistryInfoLookup {
    }
}
