package com.pelnolor.fabric.mixin;

import com.pelnolor.item.ModEnchantments;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1889;
import net.minecraft.class_1890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Offer the mod's unlocks at the enchanting table, by handing the list of
 * possible entries to ModEnchantments.offerAtTable when it is returned.
 */
@Mixin(class_1890.class)
public class MixinTableOffersUnlocks {

    /**
     * RETURN fires at every return point, after the list of entries is complete.
     */
    @Inject(method = "method_8229", at = @At("RETURN"))
    private static void trmt$offerUnlocks(int power, class_1799 stack, boolean treasureAllowed,
            CallbackInfoReturnable<List<class_1889>> cir) {
        // The raw List cast lets the list be passed on without matching its generic element type.
        ModEnchantments.offerAtTable(power, stack, treasureAllowed, (List) cir.getReturnValue());
    }
}
