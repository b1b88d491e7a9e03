package com.pelnolor.fabric.mixin;

import com.pelnolor.server.FaithfulBrush;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_8162;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Tells FaithfulBrush about every tick of a brush in use, with the brush's full use time and the ticks remaining
@Mixin( class_8162.class )
public abstract class MixinFaithfulBrush {

	/**
	 * This runs at HEAD, so FaithfulBrush sees each tick before the brush's own handling of it.
	 */
	@Inject( method = "method_7852", at = @At( "HEAD" ) )
	private void trmt$brushes( class_1937 level, class_1309 user, class_1799 brush, int count, CallbackInfo info ) {
		// The cast through Object lets the mixin call the target's method_7881 on itself for the
		// brush's full use time.
		FaithfulBrush.used( level, user, brush, ( (class_8162) (Object) this ).method_7881( brush ), count );
	}
}
