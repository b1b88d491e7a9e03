// Stand-in for the game's BubbleColumnBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class BubbleColumnBlock extends Block {
}
