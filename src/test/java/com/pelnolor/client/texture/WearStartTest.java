/*
 * Runs the Fabric start in client mode with a console that dumps one composed worn picture to a
 * PNG, then compares dumps taken from different game folders. One test shows that a resource pack
 * replacing the grass top texture changes the worn grass. The other builds a pack with an all-blue
 * layer and pairs it with grass, either in the config file or in a look file. With seen-through
 * on, the blue must fill exactly the fully transparent texels of the plain worn picture. Each game
 * runs in its own folder under the temporary directory.
 */
package com.pelnolor.client.texture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
        // The first test uses this one picture; the second test also uses it as the plain
        // counterpart with no layer.
        return dumped(game, "grass_top_2_r0");
    }

    private byte[] dumped(Path game, String picture) throws Exception {
        Path file = game.resolve("worn.png");
        // The console dumps the named picture to worn.png and stops. The exit code and the compose
        // log line are checked before the file is read, so a failed start prints its output in the
        // assertion message.
        Starts.Ran ran = Starts.run("host.FabricStart", game, "dump " + picture + " " + file + "\nstop\n", "--client");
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
            // Opaque green base whose green byte rises by i*37 mod 64, so the texels differ from
            // each other; for i = 2, 74 mod 64 = 10 gives 0xFF206A10. Green tops out at 0x9F, so
            // nothing carries into red.
            image.setRGB(i % 16, i / 16, 0xFF206010 + (i * 37 % 64 << 8));
        }
        ImageIO.write(image, "png", texture.toFile());
        // The pack sits under packed/resourcepacks/green, so the dumps differ only if the start
        // reads that folder and composes worn grass from the pack's grass top.
        assertFalse(Arrays.equals(plain, dumped(dir.resolve("packed"))));
    }

    /**
     * The worn grass of a game whose config pairs grass with a blue layer from its pack (or whose look file names it
     * as grass's inner layer), seen through or not.
     */
    private int[] layered(boolean seenThrough, boolean byLook, String picture) throws Exception {
        // The folder name joins both flags, for example layered-truefalse, so each of the three
        // calls in the test gets a fresh game.
        Path game = dir.resolve("layered-" + seenThrough + byLook);
        Path layer = game.resolve("resourcepacks/layers/assets/layers/textures/block/blue.png");
        Files.createDirectories(layer.getParent());
        BufferedImage blue = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        int[] pixels = new int[256];
        Arrays.fill(pixels, 0xFF0000FF);
        blue.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ImageIO.write(blue, "png", layer.toFile());
        Files.createDirectories(game.resolve("config/trmtr/test/looks"));
        // When byLook is true the innerLayerTextures list is written empty, so the pairing can
        // only come from the look file.
        Files.writeString(game.resolve("config/pelnolor.cfg"), "client {\n    S:innerLayerTextures <\n"
                + (byLook ? "" : "        minecraft:block/grass_block_top=layers:block/blue\n")
                + "     >\n    B:seeThroughInnerLayers=" + seenThrough + "\n}\n");
        if (byLook) {
            Files.writeString(game.resolve("config/trmtr/test/looks/layer.json"), "{\"format\": 1, \"entries\": [{"
                    + "\"blocks\": [\"minecraft:grass_block\"], \"innerLayer\": \"layers:block/blue\"}]}");
        }
        BufferedImage worn = ImageIO.read(new java.io.ByteArrayInputStream(dumped(game, picture)));
        // Reads all 256 ARGB texels, row by row, into an array of 16 per row.
        return worn.getRGB(0, 0, 16, 16, null, 0, 16);
    }

    @Test
    void anInnerLayerShowsThroughTheWornOpenTexelsOnlyWhileSeenThrough() throws Exception {
        int[] plain = layered(false, false, "grass_top_2_r0");
        // This picture name carries layers_block_blue, the layer's identifier, beside the grass
        // picture name.
        int[] over = layered(true, false, "grass_top_over_layers_block_blue_2_r0");
        // a look file naming the layer for grass lays it as the pair does
        assertArrayEquals(over, layered(true, true, "grass_top_over_layers_block_blue_2_r0"));
        int open = 0;
        for (int i = 0; i < 256; i++) {
            // No plain texel is already pure blue, so any blue in the layered picture can only
            // come from the layer.
            assertFalse(plain[i] == 0xFF0000FF);
            // Where a plain texel has alpha 0, the layered texel must be opaque blue (0x00000000
            // becomes 0xFF0000FF). Every other texel must be unchanged.
            assertEquals(plain[i] >>> 24 == 0 ? 0xFF0000FF : plain[i], over[i]);
            open += plain[i] >>> 24 == 0 ? 1 : 0;
        }
        // There must be at least one open texel; otherwise the loop would pass without the layer
        // ever showing.
        assertTrue(open > 0);
    }
}
