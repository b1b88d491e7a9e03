package com.pelnolor.client.gui;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.pelnolor.Trmt;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

/** Item icons on the settings screens, and the block that pictures a surface family. */
final class WearIcons {

    /** Keys whose icon threw once; they are not drawn again. */
    private static final Set<String> BROKEN = ConcurrentHashMap.newKeySet();

    private WearIcons() { }

    /** The first block of the surface map in the family, standing for it; null when the map has none. */
    static Object familyPicture(SurfaceFamily family) {
        for (SurfaceRegistry.SurfaceState surface : SurfaceRegistry.surfaces()) {
            if (SurfaceRegistry.familyOf(surface.block.defaultBlockState()) == family) return surface.block;
        }
        return null;
    }

    /** Draws the 16px icon of {@code stack} at (x, y); an icon whose drawing throws marks {@code key} broken. */
    static void drawIcon(GuiGraphicsExtractor graphics, String key, ItemStack stack, int x, int y) {
        if (stack == null || BROKEN.contains(key)) return;
        try {
            graphics.item(stack, x, y);
        } catch (RuntimeException failed) {
            if (BROKEN.add(key)) Trmt.LOG.warn("The icon of {} could not be drawn", key, failed);
        }
    }

    /** Whether the icon of {@code key} failed to draw. */
    static boolean broken(String key) {
        return BROKEN.contains(key);
    }
}
