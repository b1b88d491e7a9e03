// Stand-in for the game's AbstractTexture: only what this mod calls.
package net.minecraft.client.renderer.texture;

/** A texture the texture manager holds. */
public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
