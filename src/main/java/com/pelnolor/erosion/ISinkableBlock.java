/*
 * Per-block sinkable flag; MixinBlockCollision adds it to every Block.
 */
package com.pelnolor.erosion;

public interface ISinkableBlock {

    boolean trmt$isSinkable();

    void trmt$setSinkable(boolean sinkable);
}
