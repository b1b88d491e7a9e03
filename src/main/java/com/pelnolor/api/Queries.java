package com.pelnolor.api;

/**
 * Read-only queries about the state of the world and its families. Request an
 * instance through {@link Trmtr#queries()}.
 */
@ImplementedByTrmtr
public interface Queries {

    /**
     * The family of a block by its identifier.
     *
     * @param block       the block identifier
     * @return the family id
     */
    String familyOf(String block);

    /**
     * The family of a block state.
     *
     * @param state       the opaque state
     * @return the family id
     */
    String familyOf(Object state);

    /**
     * The family of the surface at a position.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @return the family id
     */
    String familyAt(Object level, int x, int y, int z);

    /**
     * The number of stages a family walks.
     *
     * @param family      the family id
     * @return the stage count
     */
    int chainLength(String family);

    /**
     * The chain length of the surface at a position.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @return the stage count
     */
    int chainLengthAt(Object level, int x, int y, int z);

    /**
     * The wear recorded at a position.
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @return the wear
     */
    Wear wearAt(Object level, int x, int y, int z);
}
