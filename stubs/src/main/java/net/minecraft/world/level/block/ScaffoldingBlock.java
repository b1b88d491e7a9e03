// Stand-in for the game's ScaffoldingBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class ScaffoldingBlock extends Block {
}
