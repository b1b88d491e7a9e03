package com.pelnolor.mixin;

import com.pelnolor.compat.viaromana.TripWear;

import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notes a Via Romana teleport request at the start of its {@code handle}, before the request is acted on.
 * <p>
 * {@code require = 0}, so a Via Romana that renames anything costs this mod only this one hook.
 */
@Pseudo
@Mixin(targets = "net/rasanovum/viaromana/network/packets/TeleportRequestC2S", remap = false)
public abstract class MixinViaRomanaTrip {

    /**
     * This is the request object itself, which ViaRomana.originOf and destinationOf read
     * reflectively. The hook never cancels, so Via Romana's handling always goes on.
     */
    @Inject(method = "handle", at = @At("HEAD"), require = 0, remap = false)
    private void trmt$noteTheTrip(class_1937 level, class_1657 player, CallbackInfo info) {
        TripWear.requested(this, level, player);
    }
}
