/*
 * Hooks the start of a BrushItem method so that FaithfulBrush.used sees every call, with the
 * level, the user, the stack, the use duration and the remaining count. The injection is not
 * cancellable, so the item's own logic still runs after the report.
 */
package com.pelnolor.forge.mixin;

import com.pelnolor.server.FaithfulBrush;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BrushItem.class)
public abstract class MixinFaithfulBrush {
    // Reports each use tick of the brush along with its total use duration
    @Inject(method = "m_5929_", at = @At("HEAD"))
    private void trmt$brushes(final Level level, final LivingEntity user, final ItemStack brush, final int remaining,
            final CallbackInfo callback) {
        // The cast through Object is needed because the mixin class is not a BrushItem at compile
        // time, but at runtime this is the brush item instance.
        FaithfulBrush.used(level, user, brush, ((BrushItem) (Object) this).m_8105_(brush), remaining);
    }
}
