package com.pelnolor.client.model;

import com.pelnolor.surface.SurfaceFamily;

import java.util.Random;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;

/**
 * Swaps particle sprites for those of a held surface family.
 * <p>
 * Grass is written out by hand: a random side picks dirt, the grass top or
 * the grass side. Other families use their stock top texture, or dirt when
 * they have none.
 */
public final class GhostDust {

    private static final Random SIDES = new Random();

    private static volatile SurfaceFamily held;
    private static volatile boolean holding;

    private GhostDust() {
    }

    public static void hold(SurfaceFamily family) {
        // held is written before holding, so a reader that sees holding true also sees this
        // family.
        held = family;
        holding = true;
    }

    public static void release() {
        holding = false;
        held = null;
    }

    /**
     * The sprite for the held family, looked up in the block atlas.
     * <p>
     * Returns {@code unheld} when nothing is held, when the atlas is not
     * available or when the lookup finds nothing.
     */
    public static TextureAtlasSprite sprite(TextureAtlasSprite unheld) {
        SurfaceFamily family = held;
        if (!holding || family == null) {
            return unheld;
        }
        TextureAtlas atlas = GhostQuads.blockAtlas();
        TextureAtlasSprite found = atlas == null ? null
                : atlas.getSprite(Identifier.parse(dustName(family, SIDES.nextInt(6))));
        return found != null ? found : unheld;
    }

    static String dustName(SurfaceFamily family, int side) {
        if (family == SurfaceFamily.GRASS) {
            return side == 0 ? "block/dirt"
                    : side == 1 ? "block/grass_block_top"
                    : "block/grass_block_side";
        }
        String stock = GhostQuads.stockTopName(family);
        return stock != null ? stock : "block/dirt";
    }
}
