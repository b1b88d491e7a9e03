// Stand-in for the game's PathPackResources: a pack read from folders, or from the root of a jar or zip.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String id;
    private final List<Path> roots;
    /** A zip this pack opened for itself, closed with it; null otherwise. */
    private final FileSystem opened;

    /** A pack over roots that each hold {@code assets/} and {@code data/}; a file in an earlier root wins. */
    public PathPackResources(String id, List<Path> roots) {
        this(id, roots, null);
    }

    private PathPackResources(String id, List<Path> roots, FileSystem opened) {
        this.id = id;
        this.roots = List.copyOf(roots);
        this.opened = opened;
    }

    /** The packs of a folder such as {@code datapacks/} or {@code resourcepacks/}: each folder and zip in it, by name. */
    public static List<PackResources> inFolder(Path folder) throws IOException {
        List<PackResources> out = new ArrayList<>();
        if (!Files.isDirectory(folder)) {
            return out;
        }
        TreeSet<Path> found = new TreeSet<>();
        try (DirectoryStream<Path> children = Files.newDirectoryStream(folder)) {
            children.forEach(found::add);
        }
        for (Path pack : found) {
            String name = "file/" + pack.getFileName();
            if (Files.isDirectory(pack)) {
                out.add(new PathPackResources(name, List.of(pack)));
            } else if (pack.toString().endsWith(".zip") || pack.toString().endsWith(".jar")) {
                FileSystem zip = FileSystems.newFileSystem(pack);
                out.add(new PathPackResources(name, List.of(zip.getPath("/")), zip));
            }
        }
        return out;
    }

    /** The pack the class path makes: every folder or jar on it that holds {@code assets/} or {@code data/}. */
    public static PathPackResources onClassPath(String id, ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (PackType type : PackType.values()) {
                for (Enumeration<URL> tops = loader.getResources(type.getDirectory()); tops.hasMoreElements(); ) {
                    roots.add(pathOf(tops.nextElement().toURI()).getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("could not find the class path's packs", e);
        }
        return new PathPackResources(id, new ArrayList<>(roots));
    }

    private static Path pathOf(URI uri) throws IOException {
        if ("jar".equals(uri.getScheme())) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException already) {
                // opened before, by the loader or another pack
            }
        }
        return Path.of(uri);
    }

    private Path folder(PackType type, String namespace, String path, Path root) {
        Path at = root.resolve(type.getDirectory()).resolve(namespace);
        return path.isEmpty() ? at : at.resolve(path);
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        for (Path root : roots) {
            Path file = folder(type, location.getNamespace(), location.getPath(), root);
            if (Files.isRegularFile(file)) {
                return IoSupplier.create(file);
            }
        }
        return null;
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        Set<Identifier> seen = new HashSet<>();
        for (Path root : roots) {
            Path base = folder(type, namespace, "", root);
            Path under = folder(type, namespace, path, root);
            if (!Files.isDirectory(under)) {
                continue;
            }
            List<Path> files = new ArrayList<>();
            try (Stream<Path> walked = Files.walk(under)) {
                walked.filter(Files::isRegularFile).sorted().forEach(files::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (Path file : files) {
                StringBuilder name = new StringBuilder();
                for (Path part : base.relativize(file)) {
                    name.append(name.length() == 0 ? "" : "/").append(part.toString().replace("/", ""));
                }
                // a file whose name is no id is left out, as the game leaves it
                Identifier id = Identifier.tryParse(namespace + ":" + name);
                if (id != null && seen.add(id)) {
                    output.accept(id, IoSupplier.create(file));
                }
            }
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> out = new TreeSet<>();
        for (Path root : roots) {
            Path top = root.resolve(type.getDirectory());
            if (!Files.isDirectory(top)) {
                continue;
            }
            try (DirectoryStream<Path> children = Files.newDirectoryStream(top, Files::isDirectory)) {
                for (Path child : children) {
                    String name = child.getFileName().toString().replace("/", "");
                    if (Identifier.tryParse(name + ":x") != null) {
                        out.add(name);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public void close() {
        if (opened != null) {
            try {
                opened.close();
            } catch (IOException e) {
                // closing is best effort: the pack is gone either way
            }
        }
    }
}
