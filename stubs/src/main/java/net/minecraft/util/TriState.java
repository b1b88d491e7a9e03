// Stand-in for the game's TriState: only what this mod calls.
package net.minecraft.util;

/** Yes, no, or no opinion (the caller's default applies). */
public enum TriState {
    TRUE,
    FALSE,
    DEFAULT
}
