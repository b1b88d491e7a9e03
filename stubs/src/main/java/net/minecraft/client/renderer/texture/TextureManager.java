// Stand-in for the game's TextureManager: only what this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

/** Textures by id; a registered dynamic texture is what a blit of its id paints. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> held = new ConcurrentHashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = held.put(id, texture);
        if (old != null && old != texture) old.close();
        if (texture instanceof DynamicTexture) host.Pictures.put(id, ((DynamicTexture) texture).picture());
    }

    public void release(Identifier id) {
        AbstractTexture old = held.remove(id);
        if (old != null) old.close();
        host.Pictures.forget(id);
    }
}
