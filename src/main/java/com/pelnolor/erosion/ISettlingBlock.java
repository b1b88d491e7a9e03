/*
 * Per-block settling flag; MixinBlockCollision adds it to every Block.
 */
package com.pelnolor.erosion;

public interface ISettlingBlock {

    boolean trmt$isSettling();

    void trmt$setSettling(boolean settling);
}
