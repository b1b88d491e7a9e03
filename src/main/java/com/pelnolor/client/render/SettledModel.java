package com.pelnolor.client.render;

import com.pelnolor.erosion.PhysicalDecay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
    Moves a settling block's model down by its drop, and keeps the moved
    geometry so it is built once per list or part and drop.
 */
public final class SettledModel {

    private SettledModel() {}

    /**
        Whether the block's model follows the ground: it rests on the ground,
        or it is a plant that Terrain Slabs keeps on top of a slab.
     */
    public static boolean wraps(BlockState state) {
        if (state == null) return false;
        final Block block = state.getBlock();
        //One answer per block; the rule depends on the block, not on where
        // it is.
        Boolean known = WRAPS.get(block);
        if (known == null) {
            known = PhysicalDecay.restsOnTheGround(block);
            WRAPS.put(block, known);
        }
        // Only the ground rule is kept; the slab rule depends on the state, so it is asked every
        // time.
        return known || SlabPlants.onTop(state);
    }

    private static final Map<Block, Boolean> WRAPS = new ConcurrentHashMap<>();

    /**
        How far the block sinks, as a positive amount rather than an offset.
     */
    public static double dropAt(BlockState state, BlockGetter view, BlockPos pos) {
        // Settling.offset gives a downward offset, so y is zero or negative; a y of -0.25 becomes
        // a drop of 0.25. No offset means no drop.
        final Vec3 drop = Settling.offset(state, view, pos, null);
        return drop == null ? 0 : -drop.y;
    }

    /**
        How far the model is lowered on this block: the step of a slab under a
        plant, plus the settling depth for blocks that settle.
     */
    public static double quietDropAt(BlockState state, BlockGetter view, BlockPos pos) {
        if (state == null) return 0;
        // Both terms are zero for a block that is neither a slab plant nor settling.
        double drop = SlabPlants.dropUnder(state, view, pos);
        if (Settling.settles(state.getBlock())) drop += Settling.dropFor(view, pos);
        return drop;
    }

    /**
        A block's quads lowered by its drop, in the order they came in.
     */
    public static List<BakedQuad> quadsAt(BlockState state, BlockGetter view, BlockPos pos, List<BakedQuad> quads) {
        return lowered(quads, dropAt(state, view, pos));
    }

    /**
        The quads moved down by the drop. The moved list is kept and handed
        out unmodifiable, so the same list comes back each time.
     */
    public static List<BakedQuad> lowered(List<BakedQuad> quads, double drop) {
        // With no drop the caller's own list comes back, not a copy, and nothing is cached.
        if (quads == null || quads.isEmpty() || drop <= 0) return quads;
        // The key holds the list by identity, so an equal list that is a different object is built
        // and kept again.
        final Key key = new Key(quads, drop);
        final Object kept = CACHE.get(key);
        // Lists and parts share one cache; their keys never match because the keyed objects
        // differ.
        if (kept != null) return (List<BakedQuad>) kept;
        final List<BakedQuad> moved = new ArrayList<>(quads.size());
        // Each quad is moved at float precision, though the key keeps the exact double.
        for (final BakedQuad quad : quads) moved.add(mover.move(quad, (float) drop));
        final List<BakedQuad> made = Collections.unmodifiableList(moved);
        keep(key, made);
        return made;
    }

    /**
        The part lowered by the drop, made once per part and drop. A part with
        no drop is returned as given.
     */
    public static BlockStateModelPart part(BlockStateModelPart part, double drop, PartMaker make) {
        // The maker runs only once per part and drop; later calls get the kept part.
        if (part == null || drop <= 0) return part;
        final Key key = new Key(part, drop);
        final Object kept = CACHE.get(key);
        if (kept != null) return (BlockStateModelPart) kept;
        final BlockStateModelPart made = make.make(part, drop);
        keep(key, made);
        return made;
    }

    /**
        Adds each part, lowered, to {@code into}.
     */
    public static void lowerParts(List<BlockStateModelPart> parts, double drop, List<BlockStateModelPart> into, PartMaker make) {
        for (final BlockStateModelPart each : parts) into.add(part(each, drop, make));
    }

    /**
        A key for a part whose geometry is cached per block state.

        Two blocks of one kind on different ground are not the same geometry,
        so the key carries the amount the block is lowered by.
     */
    public static Object geometryKey(Object plain, double drop) {
        // Blocks with no drop keep the plain key and share one geometry. DropKey is a record, so
        // it compares plain by equals, unlike Key.
        if (plain == null || drop <= 0) return plain;
        return new DropKey(plain, drop);
    }

    /** Everything kept belongs to this world and must not reach the next. */
    public static void forget() {
        CACHE.clear();
        WRAPS.clear();
    }

    private static void keep(Key key, Object made) {
        //Once the cache grows past its cap it is emptied and starts over.
        if (CACHE.size() > 4096) CACHE.clear();
        CACHE.put(key, made);
    }

    private static final Map<Key, Object> CACHE = new ConcurrentHashMap<>();

    private static final class Key {
        final Object of;
        final long drop;

        Key(Object of, double drop) {
            this.of = of;
            //The exact bits, so two depths never share one key.
            this.drop = Double.doubleToLongBits(drop);
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Key key)) return false;
            // Identity for the object and exact bits for the drop, as in the constructor.
            return key.of == of && key.drop == drop;
        }

        @Override
        public int hashCode() {
            //Identity, matching equals.
            return System.identityHashCode(of) * 31 + Long.hashCode(drop);
        }
    }

    private record DropKey(Object plain, double drop) {}

    public interface Mover {
        BakedQuad move(BakedQuad quad, float drop);
    }

    public interface PartMaker {
        BlockStateModelPart make(BlockStateModelPart part, double drop);
    }

    public static BakedQuad moveVanilla(BakedQuad quad, float drop) {
        // Only the corner heights change; UVs, face direction and material are copied, so the
        // texture does not slide on the face.
        return new BakedQuad(
            down(quad.position0(), drop),
            down(quad.position1(), drop),
            down(quad.position2(), drop),
            down(quad.position3(), drop),
            quad.packedUV0(),
            quad.packedUV1(),
            quad.packedUV2(),
            quad.packedUV3(),
            quad.direction(),
            quad.materialInfo()
        );
    }

    public static Vector3f down(Vector3fc corner, float drop) {
        return new Vector3f(corner.x(), corner.y() - drop, corner.z());
    }

    /**
     * Changing the mover does not touch the cache, so lists built before the change keep the old
     * movement until forget runs.
     */
    private static volatile Mover mover = SettledModel::moveVanilla;

    /**
        Replaces how a single quad is moved down; {@code null} is ignored.
     */
    public static void useMover(Mover mover) {
        if (mover != null) SettledModel.mover = mover;
    }

    /** A part whose quads are lowered by a fixed drop, kept per side. */
    public static class LoweredPart implements BlockStateModelPart {

        protected final BlockStateModelPart part;
        private final double drop;
        /**
         * Seven slots: one per Direction ordinal, zero to five, and one for the quads with no
         * side.
         */
        private final List<BakedQuad>[] sides = new List[7];

        public LoweredPart(BlockStateModelPart part, double drop) {
            this.part = part;
            this.drop = drop;
        }

        @Override
        public List<BakedQuad> getQuads(Direction side) {
            //Slot six holds the quads with no side.
            final int at = side == null ? 6 : side.ordinal();
            List<BakedQuad> kept = sides[at];
            if (kept == null) {
                kept = lowered(part.getQuads(side), drop);
                sides[at] = kept;
            }
            return kept;
        }

        @Override
        public boolean useAmbientOcclusion() {
            return part.useAmbientOcclusion();
        }

        @Override
        public Material.Baked particleMaterial() {
            return part.particleMaterial();
        }

        @Override
        public int materialFlags() {
            return part.materialFlags();
        }
    }
}
