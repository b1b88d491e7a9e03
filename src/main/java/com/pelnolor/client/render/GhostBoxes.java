package com.pelnolor.client.render;

import com.pelnolor.block.GhostBlock;
import com.pelnolor.block.GhostRendering;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;

/** Draws {@link GhostRendering}'s boxes for a ghost block through the block's own
 * standard face code, one box at a time.
 *
 * <p>Returns {@code false} when there are no boxes to draw. Afterwards the block's
 * bounds are set back from the world. */
@SideOnly(Side.CLIENT)
public final class GhostBoxes {

    private GhostBoxes() {}

    public static boolean drawn(RenderBlocks renderer, GhostBlock ghost, int x, int y, int z) {

        double[][] boxes = GhostRendering.drawnBoxes(ghost, renderer.field_147845_a, x, y, z);

        // With no boxes, the block's bounds are never touched, so there is nothing to restore.
        if (boxes == null) return false;

        Block block = ghost.asBlock();

        try {

            for (double[] box : boxes) {

                // fit the block's bounds to this box so its faces are drawn there
                block.func_149676_a(
                    (float) box[0],
                    (float) box[1],
                    (float) box[2],
                    (float) box[3],
                    (float) box[4],
                    (float) box[5]);

                // The renderer is refreshed from the block's new bounds before each box is drawn,
                // so every box is drawn at its own size.
                renderer.func_147775_a(block);

                renderer.func_147784_q(block, x, y, z);
            }
        } finally {

            // The block object is shared by every position, so its bounds are reset from the world
            // even when a draw throws.
            block.func_149719_a(renderer.field_147845_a, x, y, z);
            renderer.func_147775_a(block);
        }

        return true;
    }
}
