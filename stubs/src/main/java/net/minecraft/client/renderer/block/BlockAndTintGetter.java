// Stand-in for the game's BlockAndTintGetter: only what this mod calls.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

/** What the client draws blocks from: a level's blocks, with their tints and light. */
public interface BlockAndTintGetter extends BlockGetter {
}
