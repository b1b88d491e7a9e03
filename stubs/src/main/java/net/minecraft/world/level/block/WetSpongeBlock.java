// Stand-in for the game's WetSpongeBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class WetSpongeBlock extends Block {
}
