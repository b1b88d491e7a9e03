// Host stand-in for the loaders' mods folder: each jar in the game folder's mods/ that carries the loader's metadata
// joins the game class loader, where the loader then finds its metadata, files and classes as it finds the others'.
package host;

import host.mixin.GameClassLoader;

import java.io.IOException;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeSet;

public final class ModsFolder {
    private ModsFolder() {}

    /** Adds the jars of {@code mods/} that hold {@code metadata} (e.g. {@code fabric.mod.json}), by name; says each. */
    public static void load(Path gameDir, String metadata, ClassLoader classes) throws IOException {
        Path folder = Files.createDirectories(gameDir.resolve("mods"));
        TreeSet<Path> jars = new TreeSet<>();
        try (DirectoryStream<Path> children = Files.newDirectoryStream(folder, "*.jar")) {
            children.forEach(jars::add);
        }
        for (Path jar : jars) {
            // opened by its URI, so the loader's look-ups of the metadata's URL find it open
            FileSystem files = FileSystems.newFileSystem(URI.create("jar:" + jar.toUri()), Map.of());
            if (Files.isRegularFile(files.getPath(metadata))) {
                ((GameClassLoader) classes).addJar(jar);
                System.out.println("Mods folder: loaded " + jar.getFileName());
            } else {
                files.close();
                System.out.println("Mods folder: left out " + jar.getFileName() + ", which has no " + metadata);
            }
        }
    }
}
