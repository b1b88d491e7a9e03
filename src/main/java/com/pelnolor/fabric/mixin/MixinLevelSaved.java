/*
 * Tells ServerEvents about each completed save of a server level.
 */
package com.pelnolor.fabric.mixin;

import com.pelnolor.server.ServerEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports a level save once it has finished, unless the save was skipped. */
@Mixin(ServerLevel.class)
public abstract class MixinLevelSaved
{
    /**
     * RETURN makes the report come after vanilla's save work.
     */
    @Inject(method = "save", at = @At("RETURN"))
    private void trmt$saved(final ProgressListener progress, final boolean flush, final boolean skip, final CallbackInfo callback)
    {
        // A save called with skip set is not reported.
        if (!skip) ServerEvents.levelSaved((ServerLevel) (Object) this);
    }
}
