// Stand-in for the game's PackResources: only what this mod calls.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.IoSupplier;

/** One pack: files under {@code <assets|data>/<namespace>/<path>}. */
public interface PackResources extends AutoCloseable {
    /** The file at a place, or null when the pack has none there. */
    IoSupplier<InputStream> getResource(PackType type, Identifier location);

    /** Hands on every file of a namespace under a folder, by its full id. */
    void listResources(PackType type, String namespace, String path, ResourceOutput output);

    /** The namespaces the pack has files in, for one side. */
    Set<String> getNamespaces(PackType type);

    String packId();

    @Override
    void close();

    /** Takes each file a listing finds. */
    @FunctionalInterface
    interface ResourceOutput extends BiConsumer<Identifier, IoSupplier<InputStream>> {
    }
}
