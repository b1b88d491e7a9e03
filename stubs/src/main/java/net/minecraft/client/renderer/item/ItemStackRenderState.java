// Stand-in for the game's ItemStackRenderState: only what this mod calls.
package net.minecraft.client.renderer.item;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

/** What an item is drawn as: its layers, each with the tints its model's tint sources gave. */
public class ItemStackRenderState {
    private final List<LayerRenderState> layers = new ArrayList<>();

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public void clear() {
        layers.clear();
    }

    public static class LayerRenderState {
        private final IntArrayList tints = new IntArrayList();

        public IntList tintLayers() {
            return tints;
        }
    }
}
