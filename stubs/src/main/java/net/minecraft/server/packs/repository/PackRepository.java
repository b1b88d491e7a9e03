// Stand-in for the game's PackRepository: only what this mod and the stand-in client call.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.packs.PackResources;

/** The packs its sources offer; every one is selected, bottom packs first. */
public class PackRepository {
    private Set<RepositorySource> sources;
    /** The sources in the order given, so that packs keep their order whatever set holds them. */
    private final List<RepositorySource> given;
    private final List<Pack> available = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.given = List.of(sources);
        this.sources = new LinkedHashSet<>(given);
    }

    /** Asks every source for its packs again: the sources given first, in their order, then any added. */
    public void reload() {
        available.clear();
        Set<RepositorySource> asked = new LinkedHashSet<>();
        given.stream().filter(sources::contains).forEach(asked::add);
        asked.addAll(sources);
        for (RepositorySource source : asked) {
            source.loadPacks(available::add);
        }
    }

    /** The packs' files, bottom first: packs placed at the bottom, then the rest in the order offered. */
    public List<PackResources> openAllSelected() {
        List<PackResources> out = new ArrayList<>();
        for (Pack.Position position : new Pack.Position[] {Pack.Position.BOTTOM, Pack.Position.TOP}) {
            for (Pack pack : available) {
                if (pack.selectionConfig().defaultPosition() == position) {
                    out.addAll(pack.open());
                }
            }
        }
        return out;
    }
}
