/*
 * Reports to the engine returned by ErosionEngine.get() whenever the server listener's m_9780_
 * method is entered, and passes it the listener's f_9743_ field. Through ClientAnswered, other
 * code can also ask whether the client has confirmed its pending position. The hook and the query
 * both work on the same listener instance, and neither keeps any state of its own.
 */
package com.pelnolor.forge.mixin;

import com.pelnolor.erosion.ClientAnswered;
import com.pelnolor.erosion.ErosionEngine;

import java.util.Set;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MixinPlayerArrives implements ClientAnswered {
    // Position the client still has to confirm; null once it has answered
    @Shadow
    private Vec3 f_9766_;

    /**
     * Only the call itself is reported. The coordinates, the rotation and the relative-movement
     * set are ignored, and running at HEAD means the report comes before the method's own work.
     */
    @Inject(method = "m_9780_(DDDFFLjava/util/Set;)V", at = @At("HEAD"))
    private void trmt$arrives(
            final double x,
            final double y,
            final double z,
            final float yaw,
            final float pitch,
            final Set<RelativeMovement> relative,
            final CallbackInfo callback) {
        ErosionEngine.get().arrived(((ServerGamePacketListenerImpl) (Object) this).f_9743_);
    }

    @Override
    public boolean trmtAnswered() {
        return f_9766_ == null;
    }
}
