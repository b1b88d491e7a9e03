package com.pelnolor.mixin;

import com.pelnolor.client.gui.ConfigScreens;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the screen background drawing in {@code class_437.method_57735}: when
 * {@link ConfigScreens#drawClothBackground} draws the background for this
 * screen, the default drawing is cancelled.
 */
@Mixin(class_437.class)
public abstract class MixinClothDrawsItsDirt {

  @Inject(method = "method_57735(Lnet/minecraft/class_332;)V", at = @At("HEAD"), cancellable = true)
  private void trmt$clothDrawsItsDirt(class_332 graphics, CallbackInfo info) {
    // The default background is skipped only when drawClothBackground returns true. On false, the
    // default drawing runs as usual.
    if (ConfigScreens.drawClothBackground((class_437) (Object) this, graphics)) {
      info.cancel();
    }
  }
}
