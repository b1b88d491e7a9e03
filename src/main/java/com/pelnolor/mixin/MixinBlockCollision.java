/*
 * Adds sinkable and settling flags to every Block and, while PhysicalDecay is active, replaces a
 * flagged block's collision boxes with ones PhysicalDecay computes, keeping only those that meet
 * the query mask.
 */
package com.pelnolor.mixin;

import com.pelnolor.erosion.ISettlingBlock;
import com.pelnolor.erosion.ISinkableBlock;
import com.pelnolor.erosion.PhysicalDecay;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public abstract class MixinBlockCollision implements ISinkableBlock, ISettlingBlock {

    /**
     * Both flags start false, so blocks keep their own collision until a setter marks them.
     */
    @Unique
    private boolean trmt$sinkable;

    @Unique
    private boolean trmt$settling;

    @Override
    public boolean trmt$isSinkable() {
        return trmt$sinkable;
    }

    @Override
    public void trmt$setSinkable(boolean sinkable) {
        trmt$sinkable = sinkable;
    }

    @Override
    public boolean trmt$isSettling() {
        return trmt$settling;
    }

    @Override
    public void trmt$setSettling(boolean settling) {
        trmt$settling = settling;
    }

    @Inject(
            method = "addCollisionBoxesToList(Lnet/minecraft/world/World;IIILnet/minecraft/util/AxisAlignedBB;Ljava/util/List;Lnet/minecraft/entity/Entity;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void trmt$sinkWornGround(
            World world, int x, int y, int z, AxisAlignedBB mask, List list, Entity entity, CallbackInfo ci) {
        if (!PhysicalDecay.isActive()) return;
        // Settling wins over sinkable: a block with both flags whose settled box is null falls
        // back to its own collision without trying boxesAt.
        if (trmt$settling) {
            AxisAlignedBB settled = PhysicalDecay.settledBoxAt(world, x, y, z);
            if (settled == null) return;
            if (mask.func_72326_a(settled)) list.add(settled);
            ci.cancel();
            return;
        }
        if (!trmt$sinkable) return;
        AxisAlignedBB[] boxes = PhysicalDecay.boxesAt(world, x, y, z);
        // A null array keeps the block's own boxes, while an empty array still cancels, leaving
        // the block with no collision.
        if (boxes == null) return;
        for (AxisAlignedBB box : boxes) {
            if (mask.func_72326_a(box)) list.add(box);
        }
        ci.cancel();
    }
}
