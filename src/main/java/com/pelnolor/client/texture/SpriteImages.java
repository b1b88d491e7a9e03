package com.pelnolor.client.texture;

import com.mojang.blaze3d.platform.NativeImage;

/**
 * Access to the decoded images a sprite was built from.
 */
public interface SpriteImages {

    NativeImage[] trmt$images();
}
