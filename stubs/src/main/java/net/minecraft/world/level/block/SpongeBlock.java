// Stand-in for the game's SpongeBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class SpongeBlock extends Block {
}
