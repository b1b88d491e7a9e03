// Stand-in for the game's LilyPadBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class LilyPadBlock extends Block {
}
