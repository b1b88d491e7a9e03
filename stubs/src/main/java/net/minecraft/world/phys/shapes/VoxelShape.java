// Stand-in for the game's VoxelShape: only what this mod and the stand-in blocks call.
package net.minecraft.world.phys.shapes;

import java.util.List;

/** A shape made of boxes, each {x0, y0, z0, x1, y1, z1} in blocks. */
public final class VoxelShape {
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = boxes;
    }

    /** The shape's boxes. */
    public java.util.List<net.minecraft.world.phys.AABB> toAabbs() {
        java.util.List<net.minecraft.world.phys.AABB> out = new java.util.ArrayList<>();
        for (double[] box : boxes) {
            out.add(new net.minecraft.world.phys.AABB(box[0], box[1], box[2], box[3], box[4], box[5]));
        }
        return out;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }
}
