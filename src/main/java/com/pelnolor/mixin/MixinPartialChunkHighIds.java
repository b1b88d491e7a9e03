/*
 * Before a chunk is filled from a partial update, calls func_76676_h on each existing section
 * whose bit is set in sent but clear in sentHigh and whose func_76660_i() is non-null; whole-chunk
 * fills are left alone.
 */
package com.pelnolor.mixin;

import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Chunk.class)
public abstract class MixinPartialChunkHighIds {

    @Shadow
    private ExtendedBlockStorage[] field_76652_q;

    @Inject(method = "fillChunk", at = @At("HEAD"), require = 0)
    private void trmt$clearStaleHighIds(byte[] data, int sent, int sentHigh, boolean whole, CallbackInfo ci) {
        if (whole) return;
        for (int section = 0; section < field_76652_q.length; section++) {
            if (stale(sent, sentHigh, section)
                    && field_76652_q[section] != null
                    && field_76652_q[section].func_76660_i() != null) {
                field_76652_q[section].func_76676_h();
            }
        }
    }

    private static boolean stale(int sent, int sentHigh, int section) {
        // Bit i of each mask stands for section i; with sent 0b101 and sentHigh 0b001, only
        // section 2 qualifies.
        return (sent & (1 << section)) != 0 && (sentHigh & (1 << section)) == 0;
    }
}
