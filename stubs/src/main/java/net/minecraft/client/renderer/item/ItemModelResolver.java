// Stand-in for the game's ItemModelResolver: only what this mod calls.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Fills a render state for an item. The stand-in's items have one flat layer each and no tint sources (no item
 * colours are registered here), so the layer carries no tint.
 */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level,
            LivingEntity holder, int seed) {
        state.clear();
        if (stack == null || stack.isEmpty()) return;
        state.newLayer();
    }
}
