package com.pelnolor.client.texture;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric client start: the block atlas load composes the worn pictures, and a pack's own grass changes them. */
class WearStartTest {
    @TempDir
    Path dir;

    private byte[] dumped(Path game) throws Exception {
        Path file = game.resolve("worn.png");
        Starts.Ran ran = Starts.run("host.FabricStart", game, "dump grass_top_2_r0 " + file + "\nstop\n", "--client");
        assertEquals(0, ran.exit(), ran.output());
        assertTrue(ran.output().contains("wear pictures composed for the block atlas"), ran.output());
        return Files.readAllBytes(file);
    }

    @Test
    void aResourcePackGrassTextureGivesOtherWornGrass() throws Exception {
        byte[] plain = dumped(dir.resolve("plain"));
        Path texture = dir.resolve("packed/resourcepacks/green/assets/minecraft/textures/block/grass_block_top.png");
        Files.createDirectories(texture.getParent());
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, 0xFF206010 + (i * 37 % 64 << 8));
        }
        ImageIO.write(image, "png", texture.toFile());
        assertFalse(Arrays.equals(plain, dumped(dir.resolve("packed"))));
    }
}
