package com.pelnolor.client.render;

import com.pelnolor.Client;
import com.pelnolor.ModsPresent;
import com.pelnolor.Trmt;
import com.pelnolor.block.BlockGhost;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
    Reads Terrain Slabs' rule for whether a plant stands on top of a slab.
    The rule is found by reflection, so a world without the mod never loads
    its classes and is always answered no.
 */
public final class SlabPlants {

    private SlabPlants() {}

    private static final String MOD = "terrain_slabs";

    private static final String OWNER = "net.countered.terrainslabs.util.OnTopHelper";

    private static final String RULE = "terrain_slabs$isStateValidOnTop";

    private static final double HALF_BLOCK = 0.5;

    private static final Predicate<BlockState> NOT_HERE = state -> false;

    /** {@code null} until it is looked up. */
    private static volatile Predicate<BlockState> rule;

    /**
     * Sets the rule directly and skips the reflective lookup.
     */
    static void use(Predicate<BlockState> asked) { rule = asked; }

    /** Cleared so the next lookup looks again. */
    static void forget() { rule = null; }

    private static Predicate<BlockState> rule() {
        Predicate<BlockState> known = rule;
        if (known != null) return known;
        // Not stored, so a call made before the mods are wired does not fix the answer at no.
        if (!ModsPresent.wired()) return NOT_HERE;
        known = find();
        rule = known;
        return known;
    }

    private static Predicate<BlockState> find() {
        if (!ModsPresent.has(MOD)) return NOT_HERE;
        try {
            // Loaded without initializing, so the lookup itself does not run the mod's static
            // code.
            final Method asked = Class.forName(OWNER, false, SlabPlants.class.getClassLoader())
                    .getMethod(RULE, BlockState.class);
            return state -> ask(asked, state);
        } catch (ReflectiveOperationException | LinkageError moved) {
            Trmt.LOG.info(
                "Terrain Slabs is here but its plant rule is not where it was ({}), so a plant on a worn slab is drawn where the game says",
                moved.toString()
            );
            return NOT_HERE;
        }
    }

    //A failure or an answer that is not a Boolean counts as no.
    private static boolean ask(Method asked, BlockState state) {
        try {
            // A static method, so it is invoked with no receiver.
            return Boolean.TRUE.equals(asked.invoke(null, state));
        } catch (ReflectiveOperationException | RuntimeException awkward) {
            return false;
        }
    }

    /**
        Whether the mod's rule says this state stands on top of a slab.
     */
    public static boolean onTop(BlockState state) {
        return state != null && rule().test(state);
    }

    /**
        Half a block when the state stands on a ghost whose original block was
        a bottom slab and the mod's rule accepts it; otherwise nothing.
     */
    public static double dropUnder(BlockState state, BlockGetter level, BlockPos pos) {
        final Predicate<BlockState> asked = rule();
        // Without the mod, the world is never read.
        if (asked == NOT_HERE || state == null || level == null || pos == null) return 0;
        //The upper half of a tall plant stands two blocks above its ground.
        final BlockPos ground = upperHalf(state) ? pos.below(2) : pos.below();
        //Only a ghost carries an original block to look at.
        if (!(level.getBlockState(ground).getBlock() instanceof BlockGhost)) return 0;
        final int origin = Client.ghostOriginAt(ground.getX(), ground.getY(), ground.getZ());
        // A negative origin means no original block was recorded. The reflective rule is asked
        // last, only once a bottom slab is found.
        return origin >= 0 && bottomSlab(Block.stateById(origin)) && asked.test(state) ? HALF_BLOCK : 0;
    }

    private static boolean upperHalf(BlockState state) {
        return state.getBlock() instanceof DoublePlantBlock && state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER;
    }

    private static boolean bottomSlab(BlockState covered) {
        return covered != null && covered.getBlock() instanceof SlabBlock && covered.getValue(SlabBlock.TYPE) == SlabType.BOTTOM;
    }
}
