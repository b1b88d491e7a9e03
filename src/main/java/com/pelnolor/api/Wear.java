package com.pelnolor.api;

/**
 * A read-only view of the wear on one surface. Obtain through
 * {@link Queries#wearAt(Object, int, int, int)}.
 */
@ImplementedByTrmtr
public interface Wear {

    /**
     * The family of the surface.
     *
     * @return the family id
     */
    String family();

    /**
     * The appearance drawn for the surface.
     *
     * @return the appearance id
     */
    String appearance();

    /**
     * The current stage.
     *
     * @return the stage
     */
    int stage();

    /**
     * The number of stages the family walks.
     *
     * @return the stage count
     */
    int stages();

    /**
     * The depth sunk, in pixels.
     *
     * @return the depth in pixels
     */
    int sinkPixels();

    /**
     * Steps taken on the current stage.
     *
     * @return the step count
     */
    int step();

    /**
     * Steps needed on the current stage.
     *
     * @return the step count
     */
    int steps();

    /**
     * What fraction of the family is worn.
     *
     * @return the fraction
     */
    float fraction();

    /**
     * Whether the surface is frozen.
     *
     * @return true when frozen
     */
    boolean frozen();

    /**
     * The reinforcement left on the surface.
     *
     * @return the reinforcement
     */
    int reinforcement();

    /**
     * Progress towards the next stage.
     *
     * @return the progress
     */
    float progress();

}
