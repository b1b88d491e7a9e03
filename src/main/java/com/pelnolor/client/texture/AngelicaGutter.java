/*
 * Sets a sprite's gutter width through an optional renderer's extension method, which is found by
 * reflection on first use and cached as a method handle; after any failure, every later call
 * returns false at once.
 */
package com.pelnolor.client.texture;

import com.pelnolor.Trmt;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

final class AngelicaGutter {

    private static volatile MethodHandle setter;
    private static volatile boolean failed;

    private AngelicaGutter() {}

    static boolean set(TextureAtlasSprite sprite, int gutter) {
        if (failed) return false;
        try {
            MethodHandle found = setter;
            if (found == null) {
                Class<?> extension = Class.forName("com.gtnewhorizons.angelica.rendering.celeritas.SpriteExtension");
                // The handle is adapted to take a TextureAtlasSprite receiver, so invokeExact with
                // (sprite, int) matches its type exactly; a sprite that is not an instance of the
                // extension type then fails with a cast error and switches the hook off.
                found = MethodHandles.publicLookup()
                        .findVirtual(extension, "angelica$setGutterWidth", MethodType.methodType(void.class, int.class))
                        .asType(MethodType.methodType(void.class, TextureAtlasSprite.class, int.class));
                setter = found;
            }
            found.invokeExact(sprite, gutter);
            return true;
        } catch (Throwable unreachable) {
            failed = true;
            Trmt.LOG.warn(
                    "Could not give this mod's sprites a smaller Angelica gutter, so they keep Angelica's own",
                    unreachable);
            return false;
        }
    }
}
