/*
 * Mixes ExplosionRadius into Explosion, so other code can read each explosion's private final
 * radius through trmt$radius() without reflection.
 */
package com.pelnolor.forge.mixin;

import com.pelnolor.util.ExplosionRadius;

import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(Explosion.class)
public abstract class MixinExplosionRadius implements ExplosionRadius {
    // Radius of the explosion
    @Shadow
    @Final
    private float f_46017_;

    @Override
    public float trmt$radius() {
        // Returns the shadowed field's current value directly, with no scaling or rounding.
        return f_46017_;
    }
}
