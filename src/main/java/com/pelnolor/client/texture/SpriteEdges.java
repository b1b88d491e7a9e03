/*
 * Pulls a sprite's four edge coordinates inward by a small amount scaled to the atlas size and
 * writes them back through the accessor mixin; each call to inset() shrinks the edges further.
 */
package com.pelnolor.client.texture;

import com.pelnolor.mixin.MixinSpriteEdges;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

@SideOnly(Side.CLIENT)
public final class SpriteEdges {

    public static final double GAME_INSET = 0.009999999776482582;

    private SpriteEdges() {}

    public static void inset(TextureAtlasSprite sprite, int atlasWidth, int atlasHeight) {
        float[] to = edges(
                sprite.func_94209_e(),
                sprite.func_94212_f(),
                sprite.func_94206_g(),
                sprite.func_94210_h(),
                atlasWidth,
                atlasHeight);
        if (to == null) return;
        MixinSpriteEdges edges = (MixinSpriteEdges) sprite;
        edges.trmt$setMinU(to[0]);
        edges.trmt$setMaxU(to[1]);
        edges.trmt$setMinV(to[2]);
        edges.trmt$setMaxV(to[3]);
    }

    public static float[] edges(float minU, float maxU, float minV, float maxV, int atlasWidth, int atlasHeight) {
        if (atlasWidth <= 0 || atlasHeight <= 0) return null;
        float du = (float) (0.021250000223517418 / atlasWidth);
        float dv = (float) (0.021250000223517418 / atlasHeight);
        // Returns null, leaving the sprite untouched, when the atlas size is not positive or a
        // span is no wider than both insets together; with a 256-wide atlas, du is about 0.000083.
        if (maxU - minU <= 2 * du || maxV - minV <= 2 * dv) return null;
        return new float[] {minU + du, maxU - du, minV + dv, maxV - dv};
    }
}
