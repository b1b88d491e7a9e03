package com.pelnolor.neoforge;

import com.pelnolor.original.OriginalWorld;

import java.util.List;

/**
 * The erosion data a chunk carries: the erosion bytes, and the list of squares that were converted.
 */
public interface ErosionCarrier
{
    /**
     * The getter and setter share one name; the argument makes this the getter's pair.
     */
    byte[] trmt$erosion();

    void trmt$erosion(byte[] erosion);

    List<OriginalWorld.Square> trmt$converted();

    void trmt$converted(List<OriginalWorld.Square> converted);
}
