// Stand-in for the game's FlowerPotBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
}
