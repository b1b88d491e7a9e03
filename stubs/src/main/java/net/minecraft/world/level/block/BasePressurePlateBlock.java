// Stand-in for the game's BasePressurePlateBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class BasePressurePlateBlock extends Block {
}
