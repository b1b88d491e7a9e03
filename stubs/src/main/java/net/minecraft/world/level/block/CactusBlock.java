// Stand-in for the game's CactusBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class CactusBlock extends Block {
}
