package com.pelnolor.api;

/**
 * A hook into wear. Register one through {@link Registrar#wearListener(WearListener)}.
 */
public interface WearListener {

    /**
     * May adjust how much wear an imminent step applies. By default the amount is unchanged.
     *
     * @param context     what is wearing what
     * @param wear        the wear the step would apply
     * @return the wear to apply
     */
    default float beforeWear(WearContext context, float wear) {
        // The default returns the amount unchanged, so a listener that overrides only afterChange
        // leaves every step's wear as it was.
        return wear;
    }

    /**
     * Runs after the surface has changed. Does nothing by default.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @param before      the wear as it was
     * @param after       the wear as it is
     */
    default void afterChange(Object level, int x, int y, int z, Wear before, Wear after) {
    }
}
