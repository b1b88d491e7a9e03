package com.pelnolor.fabric.mixin.canvas;

import com.pelnolor.Trmt;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.render.SunkLighting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Takes a ghost that holds no light as closed to light under Canvas, the way the other renderers do
///
/// Where Canvas's terrain light calculator finds a position open and a ghost stands there, the ghost's cached
/// brightness decides through SunkLighting whether it is taken as closed instead
/// Canvas's fields are reached by name, so when they move this stands aside for the session
@Pseudo
@Mixin( targets = "grondag/canvas/apiimpl/rendercontext/CanvasTerrainRenderContext$1", remap = false )
public abstract class MixinCanvasGhostClosed {

	/**
	 * These are filled once by trmt$find and then only read; if any is null the mixin stands
	 * aside.
	 */
	private static Field trmt$context;
	private static Field trmt$region;
	private static Field trmt$states;
	private static Method trmt$light;
	private static volatile boolean trmt$looked;
	private static volatile boolean trmt$off;

	/**
	 * With require = 0, a Canvas without this isOpaque leaves the game running and this unused.
	 */
	@Inject( method = "isOpaque(I)Z", at = @At( "RETURN" ), cancellable = true, require = 0 )
	private void trmt$closeDarkGhost( int cacheIndex, CallbackInfoReturnable<Boolean> callback ) {
		// Positions Canvas already finds closed need nothing; only an open answer may be turned to
		// closed.
		if ( trmt$off || callback.getReturnValueZ() ) return;
		try {
			// trmt$find is synchronized and checks trmt$looked again, so the lookup runs once even
			// when threads race here.
			if ( !trmt$looked ) trmt$find( this );
			if ( trmt$off ) return;

			Object region = trmt$region.get( trmt$context.get( this ) );
			Object[] states = (Object[]) trmt$states.get( region );
			// An index outside the states array leaves Canvas's answer as it was rather than
			// throwing.
			if ( cacheIndex < 0 || cacheIndex >= states.length ) return;

			Object state = states[ cacheIndex ];
			boolean ghost = state instanceof class_2680 && ( (class_2680) state ).method_26204() instanceof BlockGhost;
			if ( !ghost ) return;

			// The region's cached brightness at that position decides whether the ghost is closed
			int light = (int) trmt$light.invoke( region, cacheIndex );
			if ( SunkLighting.closedToLight( ghost, light ) ) callback.setReturnValue( true );
		} catch ( ReflectiveOperationException | ClassCastException | IllegalArgumentException | NullPointerException changed ) {
			// Any reflective failure switches this off for the rest of the session.
			trmt$standAside( changed.toString() );
		}
	}

	private static synchronized void trmt$find( Object calculator ) {
		if ( trmt$looked ) return;
		try {
			trmt$context = trmt$field( calculator.getClass(), "this$0" );
			// Each step is skipped when the one before found nothing, leaving the rest null for
			// the check below.
			Object context = trmt$context == null ? null : trmt$context.get( calculator );
			trmt$region = context == null ? null : trmt$field( context.getClass(), "region" );
			Object region = trmt$region == null ? null : trmt$region.get( context );
			trmt$states = region == null ? null : trmt$field( region.getClass(), "states" );
			trmt$light = region == null ? null : region.getClass().getMethod( "cachedBrightness", int.class );
		} catch ( ReflectiveOperationException | RuntimeException missing ) {
			// Cleared, the stand-aside below is the one log line
			trmt$states = null;
		}
		// This is set before the check, so a failed lookup is never tried again.
		trmt$looked = true;
		if ( trmt$context == null || trmt$region == null || trmt$states == null || trmt$light == null )
			trmt$standAside( "Canvas's light calculator no longer reaches a region's states and cachedBrightness" );
		else Trmt.LOG.info( "Taking a ghost that holds no light as closed under Canvas, as the other renderers take it" );
	}

	private static Field trmt$field( Class<?> from, String name ) {
		// The search walks up through the superclasses, since getDeclaredField sees only a class's
		// own fields.
		for ( Class<?> type = from; type != null; type = type.getSuperclass() ) {
			try {
				Field field = type.getDeclaredField( name );
				field.setAccessible( true );
				return field;
			} catch ( NoSuchFieldException | RuntimeException missing ) {
				// Look in the superclass next
			}
		}
		return null;
	}

	private static void trmt$standAside( String why ) {
		// Calls after the first find trmt$off set and return without logging again.
		if ( trmt$off ) return;
		trmt$off = true;
		Trmt.LOG.warn( "Not taking dark ghosts as closed under Canvas for this session: {}", why );
	}
}
