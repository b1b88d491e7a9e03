package com.pelnolor.api;

/**
 * Decides which surfaces a wearer is allowed to wear. Register through
 * {@link Registrar#groundRule(GroundRule)}.
 */
public interface GroundRule {

    /**
     * May this wearer wear this surface now?
     *
     * @param level       the dimension
     * @param x           the block
     * @param y           the block
     * @param z           the block
     * @param family      the family of the surface underfoot
     * @param wearer      the wearer
     * @return true to allow the wear
     */
    boolean mayWear(Object level, int x, int y, int z, String family, Object wearer);
}
