/*
 * Around each top-face render of a GhostBlock, temporarily sets field_147867_u to the turn
 * GhostRendering.uvRotateTop picks for that icon and block position, then puts the held value back
 * on return.
 */
package com.pelnolor.mixin;

import com.pelnolor.block.GhostBlock;
import com.pelnolor.block.GhostRendering;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.RenderBlocks;
import net.minecraft.util.IIcon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderBlocks.class)
public class MixinGhostTopTurn {

    @Shadow
    public int field_147867_u;

    /**
     * -1 marks that nothing is held; trmt$putBack treats any negative value as empty, so a held
     * negative value is not put back.
     */
    @Unique
    private int trmt$heldTop = -1;

    @Inject(
            method = "renderFaceYPos",
            at = @At("HEAD"),
            require = 0)
    private void trmt$turnTop(Block block, double x, double y, double z, IIcon icon, CallbackInfo info) {
        if (!(block instanceof GhostBlock)) return;
        // Coordinates arrive as doubles and are floored, so -0.5 maps to block -1 rather than 0.
        int turn = GhostRendering.uvRotateTop(
                icon, (int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        // A zero turn leaves the field alone and holds nothing.
        if (turn == 0) return;
        trmt$heldTop = field_147867_u;
        field_147867_u = turn;
    }

    @Inject(
            method = "renderFaceYPos",
            at = @At("RETURN"),
            require = 0)
    private void trmt$putBack(Block block, double x, double y, double z, IIcon icon, CallbackInfo info) {
        if (trmt$heldTop < 0) return;
        field_147867_u = trmt$heldTop;
        trmt$heldTop = -1;
    }
}
