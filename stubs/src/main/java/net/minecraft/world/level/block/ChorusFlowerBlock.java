// Stand-in for the game's ChorusFlowerBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class ChorusFlowerBlock extends Block {
}
