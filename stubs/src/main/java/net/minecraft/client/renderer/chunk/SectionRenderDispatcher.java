// Stand-in for the game's SectionRenderDispatcher: only the section type this mod reads.
package net.minecraft.client.renderer.chunk;

import net.minecraft.core.BlockPos;

public class SectionRenderDispatcher {
    /** One 16-block cube of the world as the renderer keeps it. */
    public static class RenderSection {
        private final BlockPos origin;
        private volatile SectionMesh mesh = new SectionMesh();

        public RenderSection(BlockPos origin) {
            this.origin = origin;
        }

        public BlockPos getRenderOrigin() {
            return origin;
        }

        public SectionMesh getSectionMesh() {
            return mesh;
        }
    }
}
