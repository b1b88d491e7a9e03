package com.pelnolor.client.texture;

import com.pelnolor.Trmt;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Serves the generated wear textures as a built-in client resource pack, placed at the bottom of the pack list.
 */
public final class WearPackSource implements RepositorySource {

    public static final String ID = "pelnolor:wear_textures";

    static final PackLocationInfo LOCATION = new PackLocationInfo(ID,
            Component.literal("TRMT: Reimagined"), PackSource.BUILT_IN, Optional.empty());

    /** null until sheets are planned, in which case no pack is offered. */
    private static volatile GeneratedPack.Sheets sheets;

    /**
     * Serve the given sheets from now on.
     */
    public static void use(GeneratedPack.Sheets planned) {
        sheets = planned;
    }

    /** Stop serving anything. */
    public static void forget() {
        sheets = null;
    }

    /** Whether sheets are waiting to be served. */
    public static boolean wired() {
        return sheets != null;
    }

    /**
     * The given sources with this one added.
     */
    public static Set<RepositorySource> alongside(Set<RepositorySource> packs) {
        // A fresh set is returned and the given one is left as it is, with null read as empty. An
        // instance already present is not added twice.
        Set<RepositorySource> joined = new HashSet<>();
        if (packs != null) {
            joined.addAll(packs);
        }
        joined.add(new WearPackSource());
        return joined;
    }

    /** Every instance is the same source, so a set holds at most one of them. */
    @Override
    public boolean equals(Object other) {
        return other instanceof WearPackSource;
    }

    @Override
    public int hashCode() {
        // Matches equals, since all instances share the class hash.
        return WearPackSource.class.hashCode();
    }

    @Override
    public void loadPacks(Consumer<Pack> onLoad) {
        // Read once, so a forget in between cannot split this load. The pack serves the sheets
        // read here.
        GeneratedPack.Sheets planned = sheets;
        if (planned == null) {
            return;
        }
        // The selection config makes the pack required, places it at the bottom by default, and
        // leaves its position unfixed.
        Pack built = Pack.readMetaAndCreate(LOCATION, new Pack.ResourcesSupplier() {
            @Override
            public PackMetadataResources openMetadata(PackLocationInfo info) {
                // Each open builds a new GeneratedPack over the same sheets.
                return new GeneratedPack(planned);
            }

            @Override
            public Stream<PackResources> openResources(PackLocationInfo info, Pack.Metadata metadata) {
                return Stream.of(new GeneratedPack(planned));
            }
        }, PackType.CLIENT_RESOURCES, new PackSelectionConfig(true, Pack.Position.BOTTOM, false));
        // A null pack means its metadata could not be read, and nothing is offered for this load.
        if (built == null) {
            Trmt.error("The wear texture pack would not build, so no worn ground will be drawn. This usually means "
                    + "GeneratedPack stopped answering for its own pack metadata.");
            return;
        }
        onLoad.accept(built);
    }
}
