// Stand-in for the game's PushReaction: only what this mod and the stand-in blocks call.
package net.minecraft.world.level.material;

/** What a piston does to a block: moves it, or pops it off as a drop. */
public enum PushReaction {
    NORMAL,
    POPPED
}
