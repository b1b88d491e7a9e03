// Stand-in for the game's BambooSaplingBlock: only what this mod calls.
package net.minecraft.world.level.block;

public class BambooSaplingBlock extends Block {
}
