// Stand-in for the game's TntBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class TntBlock extends Block {
}
