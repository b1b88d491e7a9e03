/*
 * Exposes a bucket item's private content field, the fluid it holds.
 */
package com.pelnolor.fabric.mixin;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the fluid a bucket holds. */
@Mixin(BucketItem.class)
public interface BucketItemAccessor
{
    /**
     * Mixin generates the body as a getter for the field named "content".
     */
    @Accessor("content")
    Fluid trmt$content();
}
