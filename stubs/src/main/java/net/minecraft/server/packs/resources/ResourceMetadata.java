// Stand-in for the game's ResourceMetadata: the sections of a resource's .mcmeta file.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.server.packs.metadata.MetadataSectionType;

public interface ResourceMetadata {
    ResourceMetadata EMPTY = new ResourceMetadata() {
        @Override
        public <T> Optional<T> getSection(MetadataSectionType<T> type) {
            return Optional.empty();
        }
    };

    /** The section of that type, read; empty when the file has none. */
    <T> Optional<T> getSection(MetadataSectionType<T> type);

    /** Reads a .mcmeta file: a JSON object whose members are the sections by name. */
    static ResourceMetadata fromJsonStream(InputStream in) throws IOException {
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        return new ResourceMetadata() {
            @Override
            public <T> Optional<T> getSection(MetadataSectionType<T> type) {
                return root.has(type.name()) ? Optional.of(type.reader().apply(root.getAsJsonObject(type.name())))
                        : Optional.empty();
            }
        };
    }
}
