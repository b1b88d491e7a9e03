// Stand-in for the game's RenderPipeline: only what this mod calls.
package com.mojang.blaze3d.pipeline;

/** How a draw is blended; the stand-in paints every pipeline the same way. */
public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
