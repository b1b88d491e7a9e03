// Stand-in for the game's SpriteSourceList: only what this mod and the stand-in atlas call.
package net.minecraft.client.renderer.texture.atlas;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** An atlas's sprite sources, read from {@code atlases/<name>.json} in every pack. */
public class SpriteSourceList {
    private final List<SpriteSource> sources;

    private SpriteSourceList(List<SpriteSource> sources) {
        this.sources = sources;
    }

    /**
     * The sources every pack's {@code atlases/<name>.json} lists, bottom pack first ({@code directory} and
     * {@code single}); with no such file, the block atlas reads {@code textures/block/} as the game's own list does.
     */
    public static SpriteSourceList load(ResourceManager manager, Identifier atlasInfo) {
        List<SpriteSource> sources = new ArrayList<>();
        Identifier file = Identifier.fromNamespaceAndPath(atlasInfo.getNamespace(), "atlases/" + atlasInfo.getPath() + ".json");
        List<Resource> stack = manager.listResourceStacks("atlases", file::equals).getOrDefault(file, List.of());
        for (Resource resource : stack) {
            try (Reader in = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                for (JsonElement each : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("sources")) {
                    JsonObject source = each.getAsJsonObject();
                    String type = source.get("type").getAsString().replace("minecraft:", "");
                    if (type.equals("directory")) {
                        sources.add(SpriteSource.directory(source.get("source").getAsString(), source.get("prefix").getAsString()));
                    } else if (type.equals("single")) {
                        sources.add(SpriteSource.single(Identifier.parse(source.get("resource").getAsString())));
                    }
                }
            } catch (Exception unreadable) {
                // a broken list is skipped, as the game skips it
            }
        }
        if (stack.isEmpty() && "blocks".equals(atlasInfo.getPath())) {
            sources.add(SpriteSource.directory("block", "block/"));
        }
        return new SpriteSourceList(sources);
    }

    /** Every sprite the sources name, with its texture file; a later source's name stands over an earlier one's. */
    public Map<Identifier, Identifier> list(ResourceManager manager) {
        Map<Identifier, Identifier> out = new LinkedHashMap<>();
        for (SpriteSource source : sources) {
            source.run(manager, out::put);
        }
        return out;
    }
}
