// Stand-in for the game's PackSource: only what this mod calls.
package net.minecraft.server.packs.repository;

/** Where a pack was found. */
public enum PackSource {
    DEFAULT,
    BUILT_IN,
    WORLD,
    SERVER
}
