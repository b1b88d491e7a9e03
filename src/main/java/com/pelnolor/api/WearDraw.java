package com.pelnolor.api;

/**
 * The surface a {@link WearRenderer} draws through.
 */
@ImplementedByTrmtr
public interface WearDraw {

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
     * @return the block.
     */
    String block();

    /**
     * @return the Wear.
     */
    Wear wear();

    /**
     * A sprite to draw with.
     *
     * @param crack       the sprite index
     * @return the sprite
     */
    Object sprite(int crack);

    /**
     * Resolves a tint index to a colour at this position.
     *
     * @param tint        the tint index
     * @return the colour
     */
    int tint(int tint);

    /**
     * Packed light at this position.
     *
     * @return the packed light
     */
    int light();

    /**
     * Draws one quad.
     *
     * @param xyz         the corner coordinates
     * @param uv          the UV coordinates
     * @param tint        the tint
     * @param light       the packed light
     */
    void quad(float[] xyz, float[] uv, int tint, int light);

    /**
     * Draws a box.
     *
     * @param minX        the minimum x
     * @param minY        the minimum y
     * @param minZ        the minimum z
     * @param maxX        the maximum x
     * @param maxY        the maximum y
     * @param maxZ        the maximum z
     * @param argb        the colour
     */
    void box(float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int argb);

    /**
     * The loader-side context object for this draw call.
     *
     * @return the native context
     */
    Object nativeContext();
}
