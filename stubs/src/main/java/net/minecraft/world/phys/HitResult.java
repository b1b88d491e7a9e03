// Stand-in for the game's HitResult: only what this mod calls.
package net.minecraft.world.phys;

/** What a look or a shot met. */
public abstract class HitResult {
}
