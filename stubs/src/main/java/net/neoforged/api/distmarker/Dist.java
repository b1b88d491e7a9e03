// Stand-in for NeoForge's Dist: only what this mod calls.
package net.neoforged.api.distmarker;

/** The kind of game the loader runs: a client, or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
