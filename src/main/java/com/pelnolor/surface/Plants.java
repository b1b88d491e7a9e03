package com.pelnolor.surface;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

/**
 * One place that knows whether a block is a plant, for trampling and the surface map.
 *
 * <p>Each loader hands this class a check of its own block classes; the default says no, so an
 * unwired loader tramples nothing.
 */
public final class Plants {

    /** True when the state is a plant. */
    private static volatile Predicate<BlockState> loaderSays = state -> false;

    private Plants() {
    }

    /** Point the check at the running loader; {@code null} restores the default that says no. */
    public static void use(Predicate<BlockState> test) {
        loaderSays = test == null ? state -> false : test;
    }

    /** Whether the state is a plant; null and a check that throws count as no. */
    public static boolean is(BlockState state) {
        if (state == null) {
            return false;
        }
        try {
            return loaderSays.test(state);
        } catch (RuntimeException awkward) {
            return false;
        }
    }
}
