// Stand-in for the game's IoSupplier: only what this mod calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** Opens something that may fail to open. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;

    /** Opens a file each time it is asked. */
    static IoSupplier<InputStream> create(Path path) {
        return () -> Files.newInputStream(path);
    }
}
