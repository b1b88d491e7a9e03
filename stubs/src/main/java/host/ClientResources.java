// Host helper (no game type): gives the stand-in client its packs and loads them, as the game does at start.
package host;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

public final class ClientResources {
    private ClientResources() {
    }

    /**
     * Gives the client its packs — the built-in ones (the mods'), the packs in {@code resourcepacks/}, then any
     * other sources a loader adds — and loads them: reload listeners, then the block atlas.
     */
    public static void load(Path gameDir, List<PackResources> builtIn, RepositorySource... more) {
        List<RepositorySource> sources = new ArrayList<>();
        sources.add(offer(builtIn, PackSource.BUILT_IN));
        sources.add(onLoad -> {
            try {
                offer(PathPackResources.inFolder(gameDir.resolve("resourcepacks")), PackSource.DEFAULT).loadPacks(onLoad);
            } catch (IOException unreadable) {
                System.out.println("[client] resourcepacks/ could not be read: " + unreadable);
            }
        });
        sources.addAll(List.of(more));
        Minecraft mc = Minecraft.getInstance();
        mc.resourcePackRepository = new PackRepository(sources.toArray(new RepositorySource[0]));
        long start = System.nanoTime();
        mc.reloadResourcePacks();
        System.out.println("[client] resources loaded: " + mc.getResourceManager().listPacks().count() + " packs in "
                + (System.nanoTime() - start) / 1_000_000 + " ms");
    }

    /** Offers already opened packs, each on top, with metadata naming it. */
    private static RepositorySource offer(List<PackResources> packs, PackSource source) {
        return onLoad -> {
            for (PackResources pack : packs) {
                PackLocationInfo info = new PackLocationInfo(pack.packId(), Component.literal(pack.packId()), source, Optional.empty());
                Pack made = Pack.readMetaAndCreate(info, new Pack.ResourcesSupplier() {
                    @Override
                    public net.minecraft.server.packs.PackMetadataResources openMetadata(PackLocationInfo at) {
                        // Each pack's metadata is a fixed JSON built from its id, not read from a
                        // pack.mcmeta inside the pack as the game does, so anything the pack
                        // declares there is ignored.
                        return path -> () -> new ByteArrayInputStream(
                                ("{\"pack\":{\"description\":\"" + pack.packId() + "\"}}").getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public Stream<PackResources> openResources(PackLocationInfo at, Pack.Metadata metadata) {
                        return Stream.of(pack);
                    }
                }, PackType.CLIENT_RESOURCES, new PackSelectionConfig(false, Pack.Position.TOP, false));
                if (made != null) {
                    onLoad.accept(made);
                }
            }
        };
    }
}
