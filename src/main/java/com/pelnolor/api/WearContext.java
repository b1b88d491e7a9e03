package com.pelnolor.api;

/**
 * The description of one imminent wear step, handed to a {@link WearListener}.
 */
@ImplementedByTrmtr
public interface WearContext {

    /**
     * @return the dimension
     */
    Object level();

    /**
     * @return the block's x position.
     */
    int x();

    /**
     * @return the block's y position.
     */
    int y();

    /**
     * @return the block's z position.
     */
    int z();

    /**
     * The block at the position.
     *
     * @return the block
     */
    String block();

    /**
     * @return the entity wearing the surface.
     */
    Object entity();

    /**
     * What caused the wear.
     *
     * @return the cause
     */
    Cause cause();

    /**
     * What caused the wear.
     */
    enum Cause {
        /**
         * Reordering or inserting constants changes their ordinal() values, so anything keyed on
         * ordinals would misread them; add new causes at the end.
         */
        STEP,
        MOUNT,
        BLAST,
        IMPACT,
        GOLEM,
        COMMAND,
        API
    }
}
