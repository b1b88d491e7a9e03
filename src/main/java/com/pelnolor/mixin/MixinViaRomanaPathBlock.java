package com.pelnolor.mixin;

import com.pelnolor.compat.viaromana.PathAnswer;

import net.minecraft.class_1936;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells Via Romana that worn ground counts as road where its own {@code PathUtils.isBlockValidPath}
 * said no.
 * <p>
 * Pseudo and {@code require = 0}, so the mixin is simply skipped when Via Romana is absent or the
 * method has changed.
 */
@Pseudo
@Mixin(targets = "net/rasanovum/viaromana/util/PathUtils", remap = false)
public abstract class MixinViaRomanaPathBlock {

    /**
     * At RETURN, Via Romana's own answer is there to read. remap = false because the target is not
     * a Minecraft name. The only change made is false to true, never the other way.
     */
    @Inject(method = "isBlockValidPath", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private static void trmt$wornGroundIsRoad(class_1936 world, class_2338 pos,
            CallbackInfoReturnable<Boolean> answer) {
        // Only a refusal is overridden: ground Via Romana already counts as road is left alone.
        if (!answer.getReturnValueZ() && PathAnswer.isRoad(world, pos)) {
            answer.setReturnValue(Boolean.TRUE);
        }
    }
}
