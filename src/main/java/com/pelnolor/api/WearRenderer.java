package com.pelnolor.api;

/**
 * Draws the wear for a family. Register through
 * {@link Registrar#renderer(String, WearRenderer)}.
 */
public interface WearRenderer {

    /**
     * Draws one surface.
     *
     * @param draw        the draw interface
     * @return the outcome
     */
    boolean draw(WearDraw draw);
}
