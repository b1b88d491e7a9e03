// Stand-in for the game's SpriteLoader: only what this mod and the stand-in client call.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.renderer.texture.atlas.SpriteSourceList;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Loads an atlas's sprites from the packs and stitches them. */
public class SpriteLoader {
    private final Identifier location;

    private SpriteLoader(Identifier location) {
        this.location = location;
    }

    public static SpriteLoader create(TextureAtlas atlas) {
        return new SpriteLoader(atlas.location());
    }

    /** Lists the atlas's sprites from its sources, reads each on the executor, then stitches them. */
    public CompletableFuture<Preparations> loadAndStitch(ResourceManager manager, Identifier atlasInfo, int mipLevel,
            Executor executor, Set<?> metadata) {
        return CompletableFuture.supplyAsync(() -> SpriteSourceList.load(manager, atlasInfo).list(manager), executor)
                .thenCompose(listed -> {
                    List<CompletableFuture<SpriteContents>> reads = new ArrayList<>();
                    for (Map.Entry<Identifier, Identifier> sprite : listed.entrySet()) {
                        reads.add(CompletableFuture.supplyAsync(() -> read(manager, sprite.getKey(), sprite.getValue()), executor));
                    }
                    return CompletableFuture.allOf(reads.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
                        List<SpriteContents> contents = new ArrayList<>();
                        reads.forEach(read -> contents.add(read.join()));
                        contents.removeIf(java.util.Objects::isNull);
                        return contents;
                    });
                })
                .thenApply(contents -> stitch(contents, mipLevel, executor));
    }

    private static SpriteContents read(ResourceManager manager, Identifier name, Identifier file) {
        try {
            Resource resource = manager.getResource(file).orElse(null);
            if (resource == null) {
                return null;
            }
            try (InputStream in = resource.open()) {
                return new SpriteContents(name, NativeImage.read(in));
            }
        } catch (Exception unreadable) {
            // an unreadable sprite is left out, as the game leaves it
            return null;
        }
    }

    /** Makes the mip levels of every sprite and hands them on for the atlas. */
    public Preparations stitch(List<SpriteContents> contents, int mipLevel, Executor executor) {
        for (SpriteContents each : contents) {
            each.increaseMipLevel(mipLevel);
        }
        return new Preparations(List.copyOf(contents), mipLevel);
    }

    /** A finished stitch: the sprites and their mip levels. */
    public record Preparations(List<SpriteContents> contents, int mipLevel) {
    }
}
