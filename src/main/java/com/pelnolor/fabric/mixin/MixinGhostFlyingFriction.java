package com.pelnolor.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.pelnolor.block.GhostFamily;

import net.minecraft.class_1297;
import net.minecraft.class_1307;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Bends the block friction that flying creatures read in {@code method_6091}.
 *
 * <p>The block position passed to the {@code method_8320} call is captured, and
 * the {@code method_9499} friction value is then passed through
 * {@link GhostFamily#frictionOver} together with the creature's world and that
 * position.
 */
@Mixin(class_1307.class)
public abstract class MixinGhostFlyingFriction {

  /**
   * Written only by trmt$noteTheSquare, so it holds the position from the latest method_8320 call
   * in method_6091 and stays null until then.
   */
  @Unique
  private class_2338 trmt$groundAt;

  /**
   * Record which block position the flying friction is about to be read from.
   */
  @ModifyArg(
      method = "method_6091",
      at = @At(value = "INVOKE",
               target = "Lnet/minecraft/class_1937;method_8320(Lnet/minecraft/class_2338;)Lnet/minecraft/class_2680;"))
  private class_2338 trmt$noteTheSquare(class_2338 pos) {
    this.trmt$groundAt = pos;
    // Returned unchanged, so the block lookup itself is not altered.
    return pos;
  }

  /**
   * Let {@link GhostFamily} adjust the friction of the recorded square.
   */
  @ModifyExpressionValue(
      method = "method_6091",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2248;method_9499()F"))
  private float trmt$frictionOfTheSquare(float friction) {
    // Depends on the method_8320 capture running earlier in the same method_6091 pass. Otherwise
    // the position passed on is stale or null.
    return GhostFamily.frictionOver(friction, ((class_1297) (Object) this).method_37908(),
                                    this.trmt$groundAt);
  }
}
