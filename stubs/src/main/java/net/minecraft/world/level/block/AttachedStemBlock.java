// Stand-in for the game's AttachedStemBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class AttachedStemBlock extends Block {
}
