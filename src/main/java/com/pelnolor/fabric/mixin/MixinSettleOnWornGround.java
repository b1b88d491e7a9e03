package com.pelnolor.fabric.mixin;

import com.pelnolor.client.render.Settling;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link Settling} replace a block state's render offset on worn ground; where it has no answer
 * the offset the game computed stays.
 */
@Mixin({class_4970.class_4971.class})
public abstract class MixinSettleOnWornGround {

    // At RETURN, the game's own offset is already computed and is handed over as the fallback.
    // With require = 0, a missing target skips the hook rather than stopping startup.
    @Inject(method = "method_26226", at = @At("RETURN"), cancellable = true, require = 0)
    private void trmt$settleOnWornGround(class_1922 level, class_2338 pos, CallbackInfoReturnable<class_243> callback) {
        // The cast goes through Object because the mixin is not a block state at compile time; at
        // run time this is the state.
        class_243 settled = Settling.offset((class_2680) (Object) this, level, pos, callback.getReturnValue());
        if (settled != null) {
            callback.setReturnValue(settled);
        }
    }
}
