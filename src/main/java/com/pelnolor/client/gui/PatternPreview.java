package com.pelnolor.client.gui;

import com.pelnolor.client.texture.WearCompositor;
import com.pelnolor.client.texture.WearPatterns;
import com.pelnolor.surface.SurfaceFamily;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Small worn pictures for the pattern chooser: a surface's own texture worn with a pattern at one baked step,
 * uploaded once as a 16×16 texture and kept. Nothing is made until a picture is first asked for.
 */
final class PatternPreview {

    static final int SIZE = 16;

    /** The baked steps, 0..3; step 3 is fully worn. */
    static final int STEPS = 4;

    /** The uploaded pictures by their key; a key whose picture could not be made holds null. */
    private final Map<String, Identifier> made = new ConcurrentHashMap<>();
    private final Map<String, Boolean> failed = new ConcurrentHashMap<>();

    /** The pattern word as the settings keep it: trimmed and lower case; blank or null reads as "dirt". */
    static String canonical(String pattern) {
        if (pattern == null || pattern.trim().isEmpty()) return "dirt";
        return pattern.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The family's ground, as {@code shown} pictures it, worn with {@code pattern} at {@code bakedStep}; untinted.
     * Null when there is no picture to start from.
     */
    Identifier of(SurfaceFamily family, ItemStack shown, String pattern, int bakedStep) {
        if (family == null || shown == null || shown.isEmpty()) return null;
        Identifier item = BuiltInRegistries.ITEM.getKey(shown.getItem());
        if (item == null) return null;
        int step = Math.max(0, Math.min(STEPS - 1, bakedStep));
        String word = canonical(pattern);
        String key = family.key() + "/" + item.getNamespace() + "/" + item.getPath() + "/" + word + "/" + step;
        Identifier at = made.get(key);
        if (at != null || failed.containsKey(key)) return at;
        int[] src = source(item);
        if (src == null) {
            failed.put(key, Boolean.TRUE);
            return null;
        }
        // The step is a share of the way along the chain: step 0 a first touch, step 3 worn through.
        int[] worn = WearCompositor.compose(word, src, SIZE, (step + 1) / (float) STEPS, 1.0F, key.hashCode(), 0);
        NativeImage image = new NativeImage(SIZE, SIZE, false);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) image.setPixel(x, y, worn[y * SIZE + x]);
        }
        at = Identifier.fromNamespaceAndPath("pelnolor", "dynamic/pattern_preview_" + Integer.toHexString(key.hashCode())
                + "_" + made.size());
        Minecraft.getInstance().getTextureManager().register(at, new DynamicTexture(() -> key, image));
        made.put(key, at);
        return at;
    }

    /** The block texture of the item's id (or its top), sampled to 16×16; null when neither can be read. */
    private static int[] source(Identifier item) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getResourceManager() == null) return null;
        BufferedImage image = WearPatterns.readIcon(mc.getResourceManager(), item.getNamespace() + ":block/" + item.getPath());
        if (image == null) {
            image = WearPatterns.readIcon(mc.getResourceManager(), item.getNamespace() + ":block/" + item.getPath() + "_top");
        }
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) return null;
        int side = Math.min(image.getWidth(), image.getHeight());
        int[] out = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) out[y * SIZE + x] = image.getRGB(x * side / SIZE, y * side / SIZE);
        }
        return out;
    }
}
