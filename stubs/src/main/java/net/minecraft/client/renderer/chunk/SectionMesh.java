// Stand-in for the game's SectionMesh: what a built section draws in each layer.
package net.minecraft.client.renderer.chunk;

import java.util.EnumMap;
import java.util.Map;


public class SectionMesh {
    private final Map<ChunkSectionLayer, SectionDraw> draws = new EnumMap<>(ChunkSectionLayer.class);

    public boolean isEmpty(ChunkSectionLayer layer) {
        return !draws.containsKey(layer);
    }

    public SectionDraw getSectionDraw(ChunkSectionLayer layer) {
        return draws.get(layer);
    }

    /** The indices one layer of a section draws. */
    public record SectionDraw(int indexCount) {
    }
}
