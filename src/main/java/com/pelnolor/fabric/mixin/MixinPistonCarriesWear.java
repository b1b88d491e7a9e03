/*
 * Hooks the piston's move method so that PistonWear.moving gets the level, position, direction and
 * extend flag before the target's call to class_2674.method_11537.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.erosion.PistonWear;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2665;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Carry the erosion wear along with a piston move, by calling PistonWear
 * just before the moved block structure is resolved.
 */
@Mixin(class_2665.class)
public abstract class MixinPistonCarriesWear {

    /**
     * With no ordinal, this injects before each matching call in the target, and require = 1 makes
     * mixin application fail if none is found.
     */
    @Inject(method = "method_11481(Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;Lnet/minecraft/class_2350;Z)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_2674;method_11537()Z"),
            require = 1)
    private void trmt$carryWear(class_1937 level, class_2338 pos, class_2350 direction,
            boolean extending, CallbackInfoReturnable<Boolean> cir) {
        // Neither cancelling nor setting cir, so the piston method continues and returns its own
        // result.
        PistonWear.moving(level, pos, direction, extending);
    }
}
