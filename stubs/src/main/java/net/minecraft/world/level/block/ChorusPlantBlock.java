// Stand-in for the game's ChorusPlantBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class ChorusPlantBlock extends Block {
}
