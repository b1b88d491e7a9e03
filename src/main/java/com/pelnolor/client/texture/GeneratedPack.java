package com.pelnolor.client.texture;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * The built-in pack of worn pictures: serves, under {@code assets/pelnolor/}, the PNGs the planned sheets hold.
 */
public final class GeneratedPack implements PackResources, PackMetadataResources {

    static final String NAMESPACE = "pelnolor";

    private static final byte[] META = ("{\"pack\":{\"description\":\"TRMT: Reimagined worn ground\"}}")
            .getBytes(StandardCharsets.UTF_8);

    /**
     * The planned pictures, by path under the namespace (e.g. {@code textures/block/grass_top_2_r1.png}). A plan
     * writes them before the atlas lists its sprites; every pack built over the sheets sees the same files.
     */
    public static final class Sheets {

        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        void put(String path, byte[] png) {
            files.put(path, png);
        }

        void clear() {
            files.clear();
        }

        /** The PNG at a path, or null. */
        public byte[] get(String path) {
            return files.get(path);
        }

        public Set<String> paths() {
            return Set.copyOf(files.keySet());
        }
    }

    private final Sheets sheets;

    public GeneratedPack(Sheets sheets) {
        this.sheets = sheets;
    }

    @Override
    public IoSupplier<InputStream> getRootResource(String... path) {
        return path.length == 1 && "pack.mcmeta".equals(path[0]) ? () -> new ByteArrayInputStream(META) : null;
    }

    @Override
    public IoSupplier<InputStream> getResource(PackType type, Identifier location) {
        byte[] png = type == PackType.CLIENT_RESOURCES && NAMESPACE.equals(location.getNamespace())
                ? sheets.get(location.getPath()) : null;
        return png == null ? null : () -> new ByteArrayInputStream(png);
    }

    @Override
    public void listResources(PackType type, String namespace, String path, ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES || !NAMESPACE.equals(namespace)) {
            return;
        }
        // Sorted, so a listing comes out the same every time.
        Map<String, byte[]> found = new TreeMap<>();
        for (String file : sheets.paths()) {
            byte[] png = sheets.get(file);
            if (png != null && file.startsWith(path + "/")) {
                found.put(file, png);
            }
        }
        found.forEach((file, png) -> output.accept(Identifier.fromNamespaceAndPath(NAMESPACE, file),
                () -> new ByteArrayInputStream(png)));
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        return type == PackType.CLIENT_RESOURCES ? Set.of(NAMESPACE) : Set.of();
    }

    @Override
    public String packId() {
        return WearPackSource.ID;
    }

    @Override
    public void close() {
    }
}
