/*
 * Passes ServerEvents each item taken from a crafting result slot, together with the player this
 * slot belongs to.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.server.ServerEvents;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports an item taken from a crafting result slot, with the player who took it. */
@Mixin(ResultSlot.class)
public abstract class MixinCraftingResult
{
    /**
     * The slot's own player field, so the event gets the owner even though the hooked method only
     * receives the stack.
     */
    @Shadow
    @Final
    private Player player;

    /**
     * HEAD reports the take before vanilla runs its own achievement handling for the stack.
     */
    @Inject(method = "checkTakeAchievements", at = @At("HEAD"))
    private void trmt$crafted(final ItemStack taken, final CallbackInfo callback)
    {
        ServerEvents.crafted(player, taken);
    }
}
