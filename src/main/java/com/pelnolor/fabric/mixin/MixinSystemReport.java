package com.pelnolor.fabric.mixin;

import com.pelnolor.server.CrashLine;

import net.minecraft.SystemReport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the mod's line to each system report a crash report is made with. */
@Mixin(SystemReport.class)
public abstract class MixinSystemReport
{
    @Inject(method = "<init>", at = @At("RETURN"))
    private void trmt$crashLine(final CallbackInfo callback)
    {
        CrashLine.into((SystemReport) (Object) this);
    }
}
