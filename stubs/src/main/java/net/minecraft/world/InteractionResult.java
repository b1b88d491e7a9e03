// Stand-in for the game's InteractionResult: only what this mod calls.
package net.minecraft.world;

/** What came of a player's use of something: taken, or passed on to the next handler. */
public enum InteractionResult {
    SUCCESS,
    PASS
}
