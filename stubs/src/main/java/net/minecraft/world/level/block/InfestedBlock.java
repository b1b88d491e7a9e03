// Stand-in for the game's InfestedBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class InfestedBlock extends Block {
}
