package com.pelnolor.neoforge.mixin;

import com.pelnolor.server.ServerEvents;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProgressListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells the server events when a level has been saved.
 */
@Mixin(ServerLevel.class)
public abstract class MixinLevelSaved 
{

    //A save that is skipped is not reported.
    @Inject(method = "save", at = @At("RETURN"))
    private void trmt$saved(ProgressListener progress, boolean flush, boolean skipSave, CallbackInfo callback) 
    {
        // Runs at RETURN, after the level's own save in this method has finished.
        if (!skipSave) 
        {
            ServerEvents.levelSaved((ServerLevel) (Object) this);
        }
    }

}
