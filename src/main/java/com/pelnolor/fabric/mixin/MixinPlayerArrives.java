package com.pelnolor.fabric.mixin;

import com.pelnolor.erosion.ClientAnswered;
import com.pelnolor.erosion.ErosionEngine;

import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_2709;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Tells the erosion engine when the server teleports a player, and whether the client has answered the last teleport
@Mixin( value = class_3244.class )
public abstract class MixinPlayerArrives implements ClientAnswered {

	/// Set while a teleport the server sent waits for the client's answer, empty once it has come back
	@Shadow private class_243 field_14119;

	/// Runs as the server sends the player a teleport
	@Inject( method = "method_14360(DDDFFLjava/util/Set;)V", at = @At( "HEAD" ) )
	private void trmt$arrives( double x, double y, double z, float yaw, float pitch, Set<class_2709> relatives, CallbackInfo info ) {
		// This runs at HEAD of every teleport the server sends, relative ones included, before the
		// client can answer.
		ErosionEngine.get().arrived( ( (class_3244) (Object) this ).field_14140 );
	}

	@Override
	public boolean trmtAnswered() {
		// Null means no teleport awaits an answer; a set position means the client has not yet
		// confirmed the last one.
		return field_14119 == null;
	}
}
