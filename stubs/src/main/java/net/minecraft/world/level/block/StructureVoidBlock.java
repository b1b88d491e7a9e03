// Stand-in for the game's StructureVoidBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class StructureVoidBlock extends Block {
}
