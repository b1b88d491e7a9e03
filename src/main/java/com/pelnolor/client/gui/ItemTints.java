package com.pelnolor.client.gui;

import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Derives a HUD colour from the tint of the icon actually drawn.
 *
 * <p>The item model resolver is handed a capturing render state, fills it
 * in itself, and the first layer's first tint is taken. Where there is no
 * layer or no tint, the answer is white.
 */
public final class ItemTints {

    private ItemTints() { }

    public static boolean wired() {
        return true;
    }

    /** Opaque white, 0x00RRGGBB — the identity paint. */
    static final int WHITE = 0xFFFFFF;

    /**
     * Capturing render state: remembers the first layer the resolver creates.
     */
    private static final class Probe extends ItemStackRenderState {

        /** First layer the resolver asked for, or null if none was created. */
        LayerRenderState first;

        @Override
        public LayerRenderState newLayer() {
            LayerRenderState layer = super.newLayer();
            // Only the first layer is kept. Later layers pass through untouched, so the answer
            // always comes from layer one.
            if (first == null) {
                first = layer;
            }
            return layer;
        }
    }

    /** One instance, reused across calls. */
    private static final Probe PROBE = new Probe();

    /**
     * The shown icon's paint as 0x00RRGGBB;
     * {@link #WHITE} where no tint is found.
     */
    public static int of(ItemStack shown) {
        if (shown == null || shown.isEmpty()) {
            return WHITE;
        }
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return WHITE;
        }
        ItemModelResolver models = client.getItemModelResolver();
        if (models == null) {
            return WHITE;
        }
        try {
            // The single PROBE is shared, so calls must not overlap. Nulling first ensures only a
            // layer created by this call is read.
            PROBE.first = null;
            // The resolver fills PROBE in place, creating its layers through the overridden
            // newLayer.
            models.updateForTopItem(PROBE, shown, ItemDisplayContext.GUI, null, null, 0);
            if (PROBE.first == null) {
                return WHITE; // the model created no layer
            }
            IntList paint = PROBE.first.tintLayers();
            if (paint.isEmpty()) {
                return WHITE; // the layer carries no tint
            }
            // The mask drops the alpha byte, so 0xFF3366CC becomes 0x3366CC.
            return paint.getInt(0) & 0xFFFFFF;
        } catch (RuntimeException hostileHandler) {
            // A failing model or tint source must not break the caller.
            return WHITE;
        } finally {
            // Never leave a layer where the next query could read it.
            PROBE.clear();
            PROBE.first = null;
        }
    }
}
