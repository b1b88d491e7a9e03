package com.pelnolor.api;

/**
 * Wears, restores, freezes and forgets the surface at a position. Request an
 * instance through {@link Trmtr#actions()}.
 */
@ImplementedByTrmtr
public interface Actions {

    /**
     * Wears the surface at a position.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @param worn        the wear the surface takes
     * @return whether the surface changed
     */
    boolean wear(Object level, int x, int y, int z, float worn);

    /**
     * Removes wear from one block.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @param steps       how far to restore
     * @return whether the surface changed
     */
    boolean restore(Object level, int x, int y, int z, int steps);

    /**
     * Freezes or thaws one block.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @param frozen      the state to freeze or thaw
     * @return whether the surface changed
     */
    boolean freeze(Object level, int x, int y, int z, boolean frozen);

    /**
     * Drops the recorded state for one block.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @return whether the request ran
     */
    boolean forget(Object level, int x, int y, int z);
}
