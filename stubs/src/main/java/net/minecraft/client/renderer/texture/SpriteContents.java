// Stand-in for the game's SpriteContents: only what this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;

/** One sprite's picture: its name and its image at each mip level. */
public class SpriteContents {
    private final Identifier name;
    private final NativeImage originalImage;
    /** The picture at each mip level, level 0 first. */
    private NativeImage[] byMipLevel;

    public SpriteContents(Identifier name, NativeImage image) {
        this.name = name;
        this.originalImage = image;
        this.byMipLevel = new NativeImage[] {image};
    }

    public Identifier name() {
        return name;
    }

    /** Makes the smaller levels, each halving the one before by averaging its 2x2 pixels. */
    public void increaseMipLevel(int mipLevel) {
        NativeImage[] levels = new NativeImage[mipLevel + 1];
        levels[0] = originalImage;
        for (int level = 1; level <= mipLevel; level++) {
            NativeImage from = levels[level - 1];
            NativeImage to = new NativeImage(Math.max(1, from.getWidth() / 2), Math.max(1, from.getHeight() / 2), false);
            for (int y = 0; y < to.getHeight(); y++) {
                for (int x = 0; x < to.getWidth(); x++) {
                    long[] sum = new long[4];
                    for (int i = 0; i < 4; i++) {
                        int p = from.getPixel(Math.min(from.getWidth() - 1, x * 2 + (i & 1)),
                                Math.min(from.getHeight() - 1, y * 2 + (i >> 1)));
                        for (int c = 0; c < 4; c++) {
                            sum[c] += (p >>> (c * 8)) & 0xFF;
                        }
                    }
                    int out = 0;
                    for (int c = 0; c < 4; c++) {
                        out |= (int) (sum[c] / 4) << (c * 8);
                    }
                    to.setPixel(x, y, out);
                }
            }
            levels[level] = to;
        }
        byMipLevel = levels;
    }
}
