// Stand-in for the game's DynamicTexture: only what this mod calls.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made at run time from an image the mod painted. */
public class DynamicTexture extends AbstractTexture {
    private final Supplier<String> label;
    private final NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.label = label;
        this.pixels = pixels;
    }

    /** The image as the screens' painter reads it. */
    BufferedImage picture() {
        BufferedImage out = new BufferedImage(pixels.getWidth(), pixels.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) out.setRGB(x, y, pixels.getPixel(x, y));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DynamicTexture{" + label.get() + "}";
    }
}
