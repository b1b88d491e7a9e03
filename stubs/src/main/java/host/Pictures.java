// Host helper (no game type): the pictures screens blit, read as the game's texture manager would.
package host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import java.util.zip.ZipFile;

import net.minecraft.resources.Identifier;

/** Textures by id: registered dynamic ones, then resource packs, the client's loaded packs, the class path; a blank placeholder else. */
public final class Pictures {
    private static final Map<Identifier, BufferedImage> HELD = new ConcurrentHashMap<>();
    /** The resource packs folder ({@code resourcepacks/} beside the world); null when none. */
    public static volatile File packs;

    private Pictures() {
    }

    /** Holds a picture made at run time (a dynamic texture) under its id. */
    public static void put(Identifier id, BufferedImage image) {
        HELD.put(id, image);
    }

    /** Lets a dynamic picture go; the id reads from the packs again. */
    public static void forget(Identifier id) {
        HELD.remove(id);
    }

    /** The picture of a texture file id such as {@code pelnolor:textures/gui/x.png}. */
    public static BufferedImage of(Identifier id) {
        return HELD.computeIfAbsent(id, Pictures::read);
    }

    private static BufferedImage read(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        try {
            File[] packList = packs == null ? null : packs.listFiles();
            if (packList != null) {
                java.util.Arrays.sort(packList);
                for (File pack : packList) {
                    if (pack.isDirectory() && new File(pack, path).isFile()) return ImageIO.read(new File(pack, path));
                    if (pack.getName().endsWith(".zip")) {
                        try (ZipFile zip = new ZipFile(pack)) {
                            if (zip.getEntry(path) != null) {
                                try (InputStream in = zip.getInputStream(zip.getEntry(path))) {
                                    return ImageIO.read(in);
                                }
                            }
                        }
                    }
                }
            }
            // the client's loaded packs, as the game's texture manager reads them
            var loaded = net.minecraft.client.Minecraft.getInstance().getResourceManager().getResource(id);
            if (loaded.isPresent()) {
                try (InputStream in = loaded.get().open()) {
                    return ImageIO.read(in);
                }
            }
            try (InputStream in = Pictures.class.getResourceAsStream("/" + path)) {
                if (in != null) return ImageIO.read(in);
            }
        } catch (java.io.IOException unreadable) {
            // a broken file shows as the placeholder, as a missing one does
        }
        BufferedImage blank = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) blank.setRGB(x, y, 0xFF808080);
        }
        return blank;
    }
}
