// Stand-in for the game's VegetationBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class VegetationBlock extends Block {
}
