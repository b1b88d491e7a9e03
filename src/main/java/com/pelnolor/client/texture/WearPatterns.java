package com.pelnolor.client.texture;

import java.awt.image.BufferedImage;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Finds and reads the textures the wear patterns start from.
 */
public final class WearPatterns {

    private WearPatterns() {}

    /**
     * The file of a block texture name: "minecraft:block/stone" gives {@code minecraft:textures/block/stone.png}, a name
     * without namespace reads as {@code minecraft}. Throws for a name that makes no id.
     */
    public static Identifier blockTextureFile(String name) {
        Identifier id = Identifier.parse(name);
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/" + id.getPath() + ".png");
    }

    /** The picture of a block texture name, or null when it cannot be found or read. */
    public static BufferedImage readIcon(ResourceManager manager, String name) {
        try {
            Resource resource = manager.getResource(blockTextureFile(name)).orElse(null);
            if (resource == null) {
                return null;
            }
            try (InputStream in = resource.open()) {
                return ImageIO.read(in);
            }
        } catch (Exception unreadable) {
            return null;
        }
    }
}
