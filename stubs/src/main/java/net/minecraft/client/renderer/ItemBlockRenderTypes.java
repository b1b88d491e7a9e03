// Stand-in for the game's ItemBlockRenderTypes: only what this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.VegetationBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Which layer each block is drawn in: leaves and plants cut out, everything else solid. */
public final class ItemBlockRenderTypes {
    private ItemBlockRenderTypes() {
    }

    public static ChunkSectionLayer getChunkRenderType(BlockState state) {
        return state.getBlock() instanceof LeavesBlock || state.getBlock() instanceof VegetationBlock
                ? ChunkSectionLayer.CUTOUT : ChunkSectionLayer.SOLID;
    }
}
