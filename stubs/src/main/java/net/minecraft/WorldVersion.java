// Stand-in for the game's WorldVersion: only what this mod calls.
package net.minecraft;

public interface WorldVersion {
    String name();
}
