// Stand-in for the game's MultiPackResourceManager: the resource manager over a list of packs of one side.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    /** Packs bottom first: a later pack's file stands over an earlier one's. */
    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            PackResources pack = packs.get(i);
            IoSupplier<InputStream> file = pack.getResource(type, location);
            if (file != null) {
                Identifier mcmeta = Identifier.fromNamespaceAndPath(location.getNamespace(), location.getPath() + ".mcmeta");
                return Optional.of(new Resource(pack, file, () -> {
                    IoSupplier<InputStream> meta = pack.getResource(type, mcmeta);
                    if (meta == null) {
                        return ResourceMetadata.EMPTY;
                    }
                    try (InputStream in = meta.get()) {
                        return ResourceMetadata.fromJsonStream(in);
                    }
                }));
            }
        }
        return Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        listResourceStacks(path, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new TreeMap<>();
        // Every pack's matching files are gathered, bottom pack first, and none is ever hidden.
        // The game differs: it honours the filter section of a pack's pack.mcmeta, which drops
        // matching files of the packs below it.
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (id, file) -> {
                    if (filter.test(id)) {
                        out.computeIfAbsent(id, unused -> new ArrayList<>()).add(new Resource(pack, file));
                    }
                });
            }
        }
        return out;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    /** Closes every pack. */
    @Override
    public void close() {
        packs.forEach(PackResources::close);
    }
}
