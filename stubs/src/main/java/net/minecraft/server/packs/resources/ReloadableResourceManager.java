// Stand-in for the game's ReloadableResourceManager: the client's resource manager, which its listeners follow.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * The packs of one side, swapped whole at each reload; the listeners then run in the order registered. A
 * {@code minecraft:} texture no pack has is served as a blank placeholder, since the game's own art is not here.
 */
public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private static final byte[] PLACEHOLDER = placeholder();

    private final PackType type;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private volatile MultiPackResourceManager resources;

    public ReloadableResourceManager(PackType type) {
        this.type = type;
        this.resources = new MultiPackResourceManager(type, List.of());
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Takes the packs (bottom first) in place of the last ones and runs every listener to its end. */
    public void reload(List<PackResources> packs) {
        MultiPackResourceManager old = resources;
        resources = new MultiPackResourceManager(type, packs);
        old.close();
        for (PreparableReloadListener listener : List.copyOf(listeners)) {
            listener.reload(this, Runnable::run, Runnable::run).join();
        }
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        Optional<Resource> found = resources.getResource(location);
        if (found.isEmpty() && "minecraft".equals(location.getNamespace()) && location.getPath().startsWith("textures/")
                && location.getPath().endsWith(".png")) {
            return Optional.of(new Resource(null, () -> new ByteArrayInputStream(PLACEHOLDER)));
        }
        return found;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        return resources.listResources(path, filter);
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String path, Predicate<Identifier> filter) {
        return resources.listResourceStacks(path, filter);
    }

    @Override
    public Stream<PackResources> listPacks() {
        return resources.listPacks();
    }

    @Override
    public void close() {
        resources.close();
    }

    /** A 16x16 picture of one mid grey. */
    private static byte[] placeholder() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, 0xFF808080);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
