/*
 * Just before the top-face render call inside both ambient-occlusion block renderers, fills four
 * int fields with packed values and twelve float fields with red, green and blue scaled per corner
 * from SunkLighting.topCorners, when a GhostBlock is to be lit as sunk, then calls
 * SunkLighting.noteLit.
 */
package com.pelnolor.mixin;

import com.pelnolor.block.GhostBlock;
import com.pelnolor.block.GhostRendering;
import com.pelnolor.client.render.SunkLighting;
import com.pelnolor.client.texture.SunkLight;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@SideOnly(Side.CLIENT)
@Mixin(RenderBlocks.class)
public abstract class MixinSunkLight {

    /**
     * The hook runs before every renderFaceYPos call in either method; with require = 0, a method
     * lacking that call is left as is instead of failing to load.
     */
    @Inject(
            method = {
                "renderStandardBlockWithAmbientOcclusion(Lnet/minecraft/block/Block;IIIFFF)Z",
                "renderStandardBlockWithAmbientOcclusionPartial(Lnet/minecraft/block/Block;IIIFFF)Z"
            },
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/renderer/RenderBlocks;renderFaceYPos(Lnet/minecraft/block/Block;DDDLnet/minecraft/util/IIcon;)V"),
            require = 0)
    private void trmt$lightSunkTop(
            Block block,
            int x,
            int y,
            int z,
            float red,
            float green,
            float blue,
            CallbackInfoReturnable<Boolean> cir) {
        RenderBlocks self = (RenderBlocks) (Object) this;
        // Skips non-ghost blocks, a field_147857_k of 1.0 or more, and a null field_147845_a,
        // which topCorners takes as its first argument.
        if (!(block instanceof GhostBlock) || self.field_147857_k >= 1.0 || self.field_147845_a == null) return;
        if (!GhostRendering.litAsSunk((GhostBlock) block, x, y, z)) return;

        // Each of the four corner rows holds two values that are packed into one int and a factor
        // that scales red, green and blue alike; corner 0 feeds field_147864_al with
        // field_147872_ap, field_147846_at and field_147854_ax, and the later rows follow the same
        // pattern.
        float[][] corners = SunkLighting.topCorners(self.field_147845_a, block, x, y, z, (float) self.field_147857_k);
        self.field_147864_al = SunkLight.packed(corners[0][0], corners[0][1]);
        self.field_147874_am = SunkLight.packed(corners[1][0], corners[1][1]);
        self.field_147876_an = SunkLight.packed(corners[2][0], corners[2][1]);
        self.field_147870_ao = SunkLight.packed(corners[3][0], corners[3][1]);
        self.field_147872_ap = red * corners[0][2];
        self.field_147846_at = green * corners[0][2];
        self.field_147854_ax = blue * corners[0][2];
        self.field_147852_aq = red * corners[1][2];
        self.field_147860_au = green * corners[1][2];
        self.field_147841_ay = blue * corners[1][2];
        self.field_147850_ar = red * corners[2][2];
        self.field_147858_av = green * corners[2][2];
        self.field_147839_az = blue * corners[2][2];
        self.field_147848_as = red * corners[3][2];
        self.field_147856_aw = green * corners[3][2];
        self.field_147833_aA = blue * corners[3][2];
        SunkLighting.noteLit();
    }
}
