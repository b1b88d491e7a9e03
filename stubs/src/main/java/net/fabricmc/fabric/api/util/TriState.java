// Stand-in for Fabric's TriState: only what this mod calls.
package net.fabricmc.fabric.api.util;

public enum TriState {
    FALSE, DEFAULT, TRUE
}
