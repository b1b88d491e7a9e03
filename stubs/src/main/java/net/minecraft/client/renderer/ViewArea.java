// Stand-in for the game's ViewArea: the render sections around the camera; the stand-in renderer keeps none.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;

public class ViewArea {
    /** The section that holds the position, or null when none is kept there. */
    public SectionRenderDispatcher.RenderSection getRenderSectionAt(BlockPos pos) {
        return null;
    }
}
