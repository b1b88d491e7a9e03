// Stand-in for the game's ResourceManager: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/** The files of a stack of packs, a later pack's file standing over an earlier one's. */
public interface ResourceManager {
    /** The top copy of a file. */
    Optional<Resource> getResource(Identifier location);

    /** The top copy of every file under a folder whose id passes the filter. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    /** Every copy of every file under a folder whose id passes the filter, bottom pack first. */
    Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter);

    /** The packs, bottom first. */
    Stream<PackResources> listPacks();

    /** Opens the top copy of a file. */
    default InputStream open(Identifier location) throws IOException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString())).open();
    }
}
