package com.pelnolor.fabric.mixin;

import com.pelnolor.client.gui.SavingIndicator;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps the autosave words off the mod's own pause screens, whose done button sits in their corner. */
@Mixin(Gui.class)
public abstract class MixinSavingIndicatorHidden implements SavingIndicator.Lit
{
    @Shadow
    @Final
    private net.minecraft.client.Minecraft minecraft;

    @Shadow
    private float autosaveIndicatorValue;

    @Shadow
    private float lastAutosaveIndicatorValue;

    @Inject(method = "extractSavingIndicator", at = @At("HEAD"), cancellable = true)
    private void trmt$hideOverOurScreens(GuiGraphicsExtractor graphics, int width, int height, CallbackInfo callback)
    {
        if (SavingIndicator.hiddenOver(this.minecraft.gui.screen())) callback.cancel();
    }

    /** Lights the words at full strength, as the game does while it saves. */
    @Override
    public void trmt$lightSavingIndicator()
    {
        this.autosaveIndicatorValue = 1.0F;
        this.lastAutosaveIndicatorValue = 1.0F;
    }
}
