// Stand-in for Fabric Loader's ModContainer: only what this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    List<Path> getRootPaths();

    /** The first root; null for a mod that has none. */
    default Path getRootPath() {
        List<Path> roots = getRootPaths();
        return roots.isEmpty() ? null : roots.get(0);
    }
}
