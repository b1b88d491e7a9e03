/*
 * Hooks the return of the random-enchant loot function so that, when the function draws from every
 * enchantment, its result goes through ModEnchantments.withoutUnlocks and is replaced by whatever
 * stack that call returns.
 */
package com.pelnolor.forge.mixin;

import com.pelnolor.item.ModEnchantments;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EnchantRandomlyFunction.class)
public abstract class MixinChestBooksDrawAgain {
  /**
   * The function's own restricted enchantment list; null or empty means it draws from every
   * enchantment.
   */
  @Shadow @Final private List<Enchantment> f_80415_;

  /**
   * require = 0 keeps loading from failing if this injection finds no target, and cancellable is
   * needed for setReturnValue below.
   */
  @Inject(method = "m_7372_", at = @At("RETURN"), cancellable = true, require = 0)
  private void trmt$drawAgainWithoutUnlocks(
      ItemStack stack,
      LootContext context,
      CallbackInfoReturnable<ItemStack> callback
  ) {
    // Only redraw when the function picks from all enchantments, not a fixed list.
    if (f_80415_ != null && !f_80415_.isEmpty()) {
      return;
    }
    ItemStack drawn = callback.getReturnValue();
    ItemStack again = ModEnchantments.withoutUnlocks(drawn, context.m_230907_());
    // This compares references, so the return value is overwritten only when withoutUnlocks hands
    // back a different stack object.
    if (again != drawn) {
      callback.setReturnValue(again);
    }
  }
}
