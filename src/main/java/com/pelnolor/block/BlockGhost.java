package com.pelnolor.block;

import com.pelnolor.Client;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceShape;

import java.util.List;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The ghost block, {@code pelnolor:ghost}: what a worn square turns into on the client. It stands
 * for its origin, the block it covers (known to the client through {@link Client#ghostOriginAt}),
 * and the ghost models draw it with the square's wear record.
 * <p>
 * The members that take client types hand their work to {@link GhostSight}, so a dedicated
 * server that loads this block never loads those types.
 */
public class BlockGhost extends Block {

    /** Whether this ghost covers stairs: its light then follows the stair it covers. */
    private final boolean stair;

    /** @param name the registry path, in this mod's namespace */
    public BlockGhost(String name, boolean stair) {
        // Mined like the ground it mostly covers; a sunk ghost is no full cube, so it occludes
        // nothing (getOcclusionShape).
        super(BlockBehaviour.Properties.of()
                .setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("pelnolor", name)))
                .mapColor(MapColor.DIRT)
                .strength(0.5F));
        this.stair = stair;
    }

    /**
     * The world position of the square asked about: the position as given, held apart from a
     * position the caller may move on (a mutable one).
     */
    public BlockPos inWorld(BlockGetter world, BlockPos pos) {
        return pos.immutable();
    }

    /**
     * The stair state that gives light and occlusion for the origin: the origin itself when it is
     * a stair, an oak stair set like it when only its data shape makes it one; null otherwise.
     */
    public BlockState lightStair(int originStateId) {
        return stairFor(originStateId);
    }

    static BlockState stairFor(int originStateId) {
        if (originStateId < 0) {
            return null;
        }
        BlockState origin = Block.stateById(originStateId);
        return origin.getBlock() instanceof StairBlock ? origin : SurfaceShape.stairStandIn(origin);
    }

    /** A ghost may be sunk or stepped, so it hides none of its neighbours' faces. */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    /** Whether a packed state is drawn as a ghost: it shows a stage, or it is sunk. */
    public static boolean shows(short packedState) {
        return ErosionState.layerOf(packedState) >= 0 || ErosionState.sinkOf(packedState) > 0;
    }

    /**
     * The map colour of what the worn square shows, its record's family; null where no record
     * shows wear, so the block keeps its own colour.
     *
     * @param state the state the caller found at the square, or null; the record alone decides
     */
    public static MapColor mapColorAt(BlockState state, BlockGetter level, BlockPos pos) {
        short record = Client.ghostRecordAt(level, pos.getX(), pos.getY(), pos.getZ());
        return shows(record) ? colourOf(ErosionState.familyOf(record)) : null;
    }

    /** The map colour a family shows. */
    static MapColor colourOf(SurfaceFamily family) {
        switch (family) {
            case GRASS:
                return MapColor.GRASS;
            case SAND:
            case END:
                return MapColor.SAND;
            case GRAVEL:
            case STONE:
            case COBBLE:
                return MapColor.STONE;
            case LEAVES:
            case VEGETATION:
                return MapColor.PLANT;
            case NETHER:
            case FLESH:
                return MapColor.NETHER;
            case SNOW:
            case CLOUD:
                return MapColor.SNOW;
            case ICE:
                return MapColor.ICE;
            case TAINT:
                return MapColor.COLOR_PURPLE;
            case SCULK:
                return MapColor.COLOR_BLACK;
            default:
                return MapColor.DIRT;
        }
    }

    /**
     * The sides at which the worn square meets unworn ground of the very block it covers, for the
     * ghost models' edges: bit {@code 1 << i} for each side, south 0, west 1, north 2, east 3,
     * whose neighbour at the same height shows no wear and is the origin's block. 0 without an
     * origin.
     */
    public static int outlineAt(BlockAndTintGetter level, BlockPos pos, int origin) {
        return GhostSight.outlineAt(level, pos, origin);
    }

    /** Whether snow lies on the square. */
    public static boolean snowedAt(BlockAndTintGetter level, BlockPos pos) {
        return GhostSight.snowedAt(level, pos);
    }

    /**
     * The boxes of the stair the origin is (or stands in for it), in the block's own coordinates;
     * null when it is no stair.
     */
    public static List<AABB> stairBoxesAt(BlockAndTintGetter level, BlockPos pos, int origin) {
        return GhostSight.stairBoxesAt(level, pos, origin);
    }

    /** How much light the square blocks: as much as the block it covers, or its stair. */
    public int getLightBlock(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        return GhostSight.lightBlock(this, stair, state, level, pos);
    }

    /** The hit particles, in the worn family's dust; false leaves them to the game. */
    public boolean addHitEffects(BlockState state, Level level, BlockPos pos, ParticleEngine engine) {
        return GhostSight.hitEffects(this, state, level, pos, engine);
    }

    /** The break particles, in the worn family's dust; false leaves them to the game. */
    public boolean addDestroyEffects(BlockState state, Level level, BlockPos pos, ParticleEngine engine) {
        return GhostSight.destroyEffects(this, state, level, pos, engine);
    }
}
