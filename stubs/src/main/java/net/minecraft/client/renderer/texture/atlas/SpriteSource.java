// Stand-in for the game's SpriteSource: only what this mod and the stand-in atlas call.
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** One entry of an atlas's source list: names the sprites it adds and the files they are read from. */
public interface SpriteSource {
    void run(ResourceManager manager, Output output);

    /** Takes a sprite's name and its texture file. */
    interface Output {
        void add(Identifier sprite, Identifier file);
    }

    /** Every texture under {@code textures/<source>/}, named {@code <prefix><rest of path>}. */
    static SpriteSource directory(String source, String prefix) {
        return (manager, output) -> manager.listResources("textures/" + source, id -> id.getPath().endsWith(".png"))
                .keySet().forEach(file -> {
                    String rest = file.getPath().substring(("textures/" + source + "/").length());
                    output.add(Identifier.fromNamespaceAndPath(file.getNamespace(),
                            prefix + rest.substring(0, rest.length() - ".png".length())), file);
                });
    }

    /** One texture, {@code textures/<path>.png}, named by its id. */
    static SpriteSource single(Identifier resource) {
        return (manager, output) -> output.add(resource,
                Identifier.fromNamespaceAndPath(resource.getNamespace(), "textures/" + resource.getPath() + ".png"));
    }
}
