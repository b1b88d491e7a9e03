// Stand-in for the game's ModelPart: only what this mod calls.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/** A baked model part: its boxes, its children by name, and its pose, which animations set. */
public final class ModelPart {
    /** One box: its corner and size in pixels, and where its texture starts. */
    public record Cube(int u, int v, float x, float y, float z, float width, float height, float depth) {
    }

    public final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    public float xRot;
    public float yRot;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }
}
