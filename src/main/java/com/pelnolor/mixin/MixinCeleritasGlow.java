/*
 * Right after the target chunk build context computes a quad's light while copying a raw buffer,
 * hands that context and the quad's sprite local to GhostGlow.raiseCeleritasLight.
 */
package com.pelnolor.mixin;

import com.llamalad7.mixinextras.sugar.Local;
import com.pelnolor.client.render.GhostGlow;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SideOnly(Side.CLIENT)
@Pseudo
@Mixin(
        targets = "com.gtnewhorizons.angelica.rendering.celeritas.AngelicaChunkBuildContext",
        remap = false)
public class MixinCeleritasGlow {

    @Inject(
            method = "copyRawBuffer",
            at = @At(
                    value = "INVOKE",
                    target =
                            "Lcom/gtnewhorizons/angelica/rendering/celeritas/AngelicaChunkBuildContext;calculateQuadLight(IIIIIIIZZZ)V",
                    shift = At.Shift.AFTER),
            remap = false,
            require = 0,
            expect = 0)
    private void trmt$raiseGlow(CallbackInfo ci, @Local(name = "sprite") TextureAtlasSprite sprite) {
        GhostGlow.raiseCeleritasLight(this, sprite);
    }
}
