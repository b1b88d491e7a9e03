// Stand-in for the game's Pack: only what this mod calls.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/** A pack a repository may select: where it is from, its metadata, and how to open it. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selection;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selection) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selection = selection;
    }

    /** Reads the pack's {@code pack.mcmeta}; null when it has none or it cannot be read. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selection) {
        try {
            IoSupplier<InputStream> meta = resources.openMetadata(location).getRootResource("pack.mcmeta");
            if (meta == null) {
                return null;
            }
            try (InputStream in = meta.get()) {
                JsonObject pack = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("pack");
                if (pack == null || !pack.has("description")) {
                    return null;
                }
                return new Pack(location, resources, new Metadata(pack.get("description").getAsString()), selection);
            }
        } catch (Exception unreadable) {
            return null;
        }
    }

    public PackSelectionConfig selectionConfig() {
        return selection;
    }

    /** The pack's files, opened afresh. */
    public List<PackResources> open() {
        try (Stream<PackResources> opened = resources.openResources(location, metadata)) {
            return opened.collect(Collectors.toList());
        }
    }

    /** Where a pack goes in the list. */
    public enum Position {
        TOP,
        BOTTOM
    }

    /** What a pack's metadata says. */
    public record Metadata(String description) {
    }

    /** Opens a pack's metadata and files. */
    public interface ResourcesSupplier {
        PackMetadataResources openMetadata(PackLocationInfo info);

        Stream<PackResources> openResources(PackLocationInfo info, Metadata metadata);
    }
}
