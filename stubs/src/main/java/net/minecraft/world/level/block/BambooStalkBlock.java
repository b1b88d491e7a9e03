// Stand-in for the game's BambooStalkBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class BambooStalkBlock extends Block {
}
