package com.pelnolor.surface;

import com.pelnolor.erosion.SinkProfile;

import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The shape of a surface block: full, slab, stair or free-form boxes. A block's data shape
 * decides when it has one; otherwise its block class does.
 */
public enum SurfaceShape {
  /**
   * Declaration order is also the ordinal order, so reordering changes ordinal().
   */
  FULL, SLAB, STAIR, BOXES;

  public static SurfaceShape of(BlockState state) {
    DataShape data = dataOf(state);
    return data != null ? ofData(data) : ofClass(state);
  }

  public static DataShape dataOf(BlockState state) {
    if (state == null) return null;
    try {
      // Only RuntimeException is caught here. Other throwables pass through.
      return SurfaceRegistry.shapeOf(state);
    } catch (RuntimeException unloaded) {
      // a state whose shape cannot be looked up reads as having no data shape
      return null;
    }
  }

  public static SurfaceShape ofData(DataShape data) {
    // Kinds 1, 2 and 3 map to slab, stair and boxes. Kind 0 and any unknown kind read as full.
    switch (data.kind) {
      case 1: return SLAB;
      case 2: return STAIR;
      case 3: return BOXES;
      default: return FULL;
    }
  }

  /**
   * How deep a surface sinks into a state, as the eye sees it or as collision does. The sink
   * profile answers for the shape; a data shape then has the last word on that depth.
   */
  public static int sunk(SurfaceFamily appearance, int storedSink, BlockState state,
      boolean collision) {
    DataShape data = dataOf(state);
    SurfaceShape shape = data != null ? ofData(data) : ofClass(state);
    int depth = collision
        ? SinkProfile.collides(appearance, storedSink, shape)
        : SinkProfile.shown(appearance, storedSink, shape);
    if (data == null) return depth;
    // The depth from the profile is passed through the data shape, which may lower it or cut it to
    // 0.
    return data.sunk(depth, heightOf(data));
  }

  /** Whether a surface can sink into a state at all; without a data shape it always can. */
  public static boolean sinks(BlockState state) {
    return sinks(dataOf(state));
  }

  public static boolean sinks(DataShape data) {
    if (data == null) return true;
    // Probes with a depth of 15. The block counts as sinking if the data shape leaves any of that
    // depth.
    return data.sunk(15, heightOf(data)) > 0;
  }

  private static int heightOf(DataShape data) {
    // full shapes are 16 pixels high, the rest half of that
    return ofData(data) == FULL ? 16 : 8;
  }

  /**
   * An oak stair facing and halved like a block that is a stair only by its data shape; null for
   * real stairs and for blocks whose data shape is not a stair.
   */
  public static BlockState stairStandIn(BlockState state) {
    if (state == null || state.getBlock() instanceof StairBlock) return null;
    DataShape data = dataOf(state);
    if (data == null || data.kind != 2) return null;
    Direction facing = Direction.NORTH;
    Half half = Half.BOTTOM;
    try {
      // Properties are matched by name and value, not by StairBlock.FACING itself, so blocks with
      // their own facing or half property still line up.
      for (Property.Value<?> each : (Iterable<Property.Value<?>>) state.getValues()::iterator) {
        Property<?> property = each.property();
        Object value = each.value();
        if ("facing".equals(property.getName()) && value instanceof Direction
            && ((Direction) value).getAxis().isHorizontal()) {
          facing = (Direction) value;
        } else if ("half".equals(property.getName()) && value != null && "top".equalsIgnoreCase(
            value instanceof StringRepresentable
                ? ((StringRepresentable) value).getSerializedName()
                : value.toString())) {
          half = Half.TOP;
        }
      }
      return Blocks.OAK_STAIRS.defaultBlockState()
          .setValue(StairBlock.FACING, facing)
          .setValue(StairBlock.HALF, half);
    } catch (RuntimeException awkwardBlock) {
      // If a property read fails, the plain default oak stair is returned, ignoring whatever was
      // already found.
      return Blocks.OAK_STAIRS.defaultBlockState();
    }
  }

  /** The shape by block class alone: stairs, slabs (a double slab is full), everything else full. */
  public static SurfaceShape ofClass(BlockState state) {
    if (state == null) return FULL;
    if (state.getBlock() instanceof StairBlock) return STAIR;
    if (state.getBlock() instanceof SlabBlock) {
      try {
        // A slab class without a TYPE property is taken as a single slab.
        if (!state.hasProperty(SlabBlock.TYPE)) return SLAB;
        return state.getValue(SlabBlock.TYPE) == SlabType.DOUBLE ? FULL : SLAB;
      } catch (RuntimeException awkwardBlock) {
        // If reading the slab type fails, the block reads as full.
        return FULL;
      }
    }
    return FULL;
  }

  /** True for anything with empty space above the ground. */
  public boolean isPartial() { return this != FULL; }

  /** True for slabs and stairs. */
  public boolean isHalfDepth() { return this == SLAB || this == STAIR; }

  /** The bottom of the solid part of the cell: half way up for a top slab, otherwise the floor. */
  public static double bottomOf(SurfaceShape shape, BlockState state) {
    // A slab state without TYPE reads as a bottom slab here, so it gets 0.0 and a top of 0.5.
    return shape == SLAB && isUpperHalf(state) ? 0.5 : 0.0;
  }

  /** The top of the solid part of the cell: half way up for a bottom slab, otherwise the ceiling. */
  public static double topOf(SurfaceShape shape, BlockState state) {
    return shape == SLAB && !isUpperHalf(state) ? 0.5 : 1.0;
  }

  private static boolean isUpperHalf(BlockState state) {
    return state != null && state.hasProperty(SlabBlock.TYPE)
        && state.getValue(SlabBlock.TYPE) == SlabType.TOP;
  }
}
