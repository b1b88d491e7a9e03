// Stand-in for FML's JarContents: a mod file's contents, read from a folder or a jar's root.
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class JarContents {
    /** One file found by a visit. */
    @FunctionalInterface
    public interface Resource {
        InputStream open() throws IOException;
    }

    @FunctionalInterface
    public interface PathVisitor {
        void visit(String relativePath, Resource resource);
    }

    private final Path root;

    public JarContents(Path root) {
        this.root = root;
    }

    public boolean containsFile(String path) {
        return Files.isRegularFile(root.resolve(path));
    }

    /** Every file under the folder, by its path from the root with '/' between names. */
    public void visitContent(String folder, PathVisitor visitor) {
        Path start = root.resolve(folder);
        if (!Files.isDirectory(start)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> all = Files.walk(start)) {
            files = all.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            visitor.visit(root.relativize(file).toString().replace(root.getFileSystem().getSeparator(), "/"),
                    () -> Files.newInputStream(file));
        }
    }
}
