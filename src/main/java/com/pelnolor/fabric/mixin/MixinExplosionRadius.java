/*
 * Answers ExplosionRadius.trmt$radius on each explosion with its shadowed field_9190, so other
 * code can read the blast's size through the interface.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.util.ExplosionRadius;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/// Puts [ExplosionRadius] on an `Explosion`.
@Mixin( class_1927.class )
public abstract class MixinExplosionRadius implements ExplosionRadius {

   /**
    * Shadow reads this explosion's own field, returned unchanged.
    */
   @Shadow @Final private float field_9190;

   @Override
   public float trmt$radius() {
      return field_9190;
   }
}
