package com.pelnolor.client.render;

import com.pelnolor.Trmt;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/// Hands Canvas's material state for the block atlas the sprite finder of the atlas's latest stitch.
/// A state keeps the sprite finder it was built with, so after a stitch that moves sprites it would
/// look sprites up where the earlier stitch put them. Canvas's class names are written out, so this
/// stands aside, once, when they move.
public final class CanvasKeptFinder {

   static final String STATE = "grondag.canvas.material.property.TextureMaterialState";
   static final String FINDER = "io.vram.frex.api.texture.SpriteFinder";

   private static volatile boolean said;
   private static volatile boolean failed;

   private CanvasKeptFinder() {}

   /// Hands the material state kept under the atlas' location the sprite finder for this atlas,
   /// where it still holds another one.
   public static void refresh( Object location, Object atlas, Class<?> type ) {
      // Once Canvas's names have failed to resolve, later calls return at once and do not retry
      // the reflection or warn again.
      if ( failed ) return;
      Class<?> state;
      try {
         // Without Canvas this class is absent, and the method returns quietly without setting
         // failed, so later calls check again.
         state = Class.forName( STATE );
      } catch ( ClassNotFoundException noCanvas ) {
         return;
      } catch ( LinkageError noCanvas ) {
         return;
      }
      try {
         Field map = state.getDeclaredField( "MAP" );
         map.setAccessible( true );
         Object kept = ( (Map<?, ?>) map.get( null ) ).get( location );
         // No state is kept under this location yet, so there is nothing to update.
         if ( kept == null ) return;

         // get is looked up by the atlas's runtime type, so the static overload for that type is
         // the one invoked.
         Method get = Class.forName( FINDER ).getMethod( "get", type );
         Object fresh = get.invoke( null, atlas );

         // said keeps the info line to once per session, however many stitches follow.
         if ( replace( kept, fresh ) && !said ) {
            said = true;
            Trmt.LOG.info( "Canvas still held the block atlas's sprite finder from an earlier stitch; it now has this stitch's, so it finds each quad's sprite where this stitch put it (said once)." );
         }
      } catch ( ReflectiveOperationException | RuntimeException | LinkageError renamed ) {
         failed = true;
         Trmt.LOG.warn( "Could not hand Canvas the block atlas's new sprite finder, so after a stitch that moves sprites it may draw blocks from another sprite's place; this Canvas has renamed what this looks for.", renamed );
      }
   }

   /// Puts the fresh sprite finder on the kept state, and reports whether it did.
   static boolean replace( Object kept, Object fresh ) throws ReflectiveOperationException {
      if ( fresh == null ) return false;

      // A state without a texture is left alone.
      Class<?> type = kept.getClass();
      Field texture = type.getDeclaredField( "texture" );
      texture.setAccessible( true );
      if ( texture.get( kept ) == null ) return false;

      Field finder = type.getDeclaredField( "spriteFinder" );
      finder.setAccessible( true );
      // When it is the same instance nothing changes, and false keeps the log line from reporting
      // a swap.
      if ( finder.get( kept ) == fresh ) return false;

      finder.set( kept, fresh );
      return true;
   }
}
