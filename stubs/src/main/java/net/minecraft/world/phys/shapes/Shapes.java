// Stand-in for the game's Shapes: only what this mod and the stand-in blocks call.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

    private Shapes() {}

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        if (x0 >= x1 || y0 >= y1 || z0 >= z1) {
            return EMPTY;
        }
        return new VoxelShape(List.<double[]>of(new double[] {x0, y0, z0, x1, y1, z1}));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<double[]> boxes = new ArrayList<>(first.boxes);
        for (VoxelShape other : others) {
            boxes.addAll(other.boxes);
        }
        return new VoxelShape(boxes);
    }

    /** Whether the shape fills the whole block: one of its boxes is the block itself. */
    public static boolean isFullBlock(VoxelShape shape) {
        for (double[] box : shape.boxes) {
            if (box[0] <= 0 && box[1] <= 0 && box[2] <= 0 && box[3] >= 1 && box[4] >= 1 && box[5] >= 1) {
                return true;
            }
        }
        return false;
    }
}
