/*
 * Tests WearCompositor.compose on synthetic grey grass, and the pack built from the sheets that
 * WearTextures plans. Between calls the test varies only the wear fraction (0.25 or 0.75) and the
 * last argument, a count of clockwise quarter turns. The plan helper runs
 * WearTextures.beginBlockStitch on a resource manager. It then wraps the static SHEETS map in a
 * GeneratedPack, checks that the pack lists the requested file and answers pack.mcmeta, and
 * returns the file's bytes.
 */
package com.pelnolor.client.texture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WearTexturesTest {

    /** A 16x16 grass texture with a gradient, so its texels wear in an order of their own. */
    private static int[] grass(int salt) {
        int[] out = new int[256];
        for (int i = 0; i < 256; i++) {
            // For example, i = 1 with salt 3 gives 60 + (7 + 3) % 160 = 70, so 0xFF464646; each
            // value lies between 60 and 219, grey and opaque.
            int v = 60 + (i * 7 + salt * (i % 13)) % 160;
            out[i] = 0xFF000000 | v << 16 | v << 8 | v;
        }
        return out;
    }

    private static int holes(int[] picture) {
        int count = 0;
        for (int p : picture) {
            // A texel counts as a hole only when its alpha byte is 0, read with an unsigned shift.
            count += p >>> 24 == 0 ? 1 : 0;
        }
        return count;
    }

    @Test
    void grassWearsOpenMoreAtEachStageAndTurnsByQuarters() {
        int[] src = grass(3);
        int[] early = WearCompositor.compose("grass", src, 16, 0.25F, 1F, 5, 0);
        int[] late = WearCompositor.compose("grass", src, 16, 0.75F, 1F, 5, 0);
        assertTrue(holes(late) > holes(early) && holes(early) > 0);
        // The track grows without moving: every texel open early is open late.
        for (int i = 0; i < 256; i++) {
            // Open texels come out as 0, so if early[i] is 0 then late[i] must be 0 too.
            assertTrue(early[i] != 0 || late[i] == 0);
        }
        int[] turned = WearCompositor.compose("grass", src, 16, 0.25F, 1F, 5, 1);
        // A quarter turn clockwise moves the top left texel to the top right.
        assertEquals(early[0], turned[15]);
        // Turning the three-quarter composition by one more quarter gives back the unturned one,
        // so turned and compose's turn count rotate the same way.
        assertArrayEquals(early, WearCompositor.turned(WearCompositor.compose("grass", src, 16, 0.25F, 1F, 5, 3), 16, 1));
    }

    @Test
    void grassWithAModifierWordKeepsItsWornOpenTexelsClear() {
        int[] lite = WearCompositor.compose("grass_lite", grass(3), 16, 0.75F, 1F, 5, 0);
        // grass_lite still wears open like grass, so the suffix does not stop the grass pattern
        // from applying.
        assertTrue(holes(lite) > 0, "the modifier word is no pattern of its own");
    }

    private static byte[] plan(ReloadableResourceManager manager, String file) {
        WearTextures.beginBlockStitch(manager, List.of());
        GeneratedPack pack = new GeneratedPack(WearTextures.SHEETS);
        List<Identifier> listed = new ArrayList<>();
        // Only identifiers under the pelnolor namespace and the textures prefix are collected, so
        // the expected identifier keeps its full textures/block path.
        pack.listResources(PackType.CLIENT_RESOURCES, "pelnolor", "textures", (id, in) -> listed.add(id));
        Identifier id = Identifier.fromNamespaceAndPath("pelnolor", file);
        assertTrue(listed.contains(id), () -> "not listed: " + id);
        assertNotNull(pack.getRootResource("pack.mcmeta"));
        return WearTextures.SHEETS.get(file);
    }

    @Test
    void theGeneratedPackServesThePlannedPicturesAndAPackOwnGrassChangesThem(@TempDir Path dir) throws Exception {
        // A manager with no packs gives the baseline worn grass.
        ReloadableResourceManager placeholder = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        byte[] plain = plan(placeholder, "textures/block/grass_top_2_r0.png");
        assertNotNull(plan(placeholder, "textures/block/dirt_all_0_r3.png"));

        Path texture = dir.resolve("pack/assets/minecraft/textures/block/grass_block_top.png");
        Files.createDirectories(texture.getParent());
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 16, 16, grass(7), 0, 16);
        ImageIO.write(image, "png", texture.toFile());
        ReloadableResourceManager packed = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        // The pack, with id file/pack rooted at dir/pack, holds nothing but the grass_block_top
        // texture.
        packed.reload(List.of(new PathPackResources("file/pack", List.of(dir.resolve("pack")))));
        // Different bytes under the same file name show that the plan reads grass_block_top
        // through the manager.
        assertFalse(java.util.Arrays.equals(plain, plan(packed, "textures/block/grass_top_2_r0.png")));
    }
}
