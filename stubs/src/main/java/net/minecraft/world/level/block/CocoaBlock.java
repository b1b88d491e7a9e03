// Stand-in for the game's CocoaBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class CocoaBlock extends Block {
}
