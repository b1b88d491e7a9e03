package com.pelnolor.client.texture;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells whether a sprite's picture has holes, reading each named picture once and remembering the
 * answer.
 */
public final class SideHoles implements FaceMends.Holes {

    /** Reads one sprite's picture, or null. */
    public interface Reader {
        BufferedImage read(String name);
    }

    private final Reader reader;
    private final Map<String, Boolean> found = new HashMap<String, Boolean>();
    private int scans;

    public SideHoles(Reader reader) {
        this.reader = reader;
    }

    @Override
    public boolean holed(String name) {
        // A null name is answered without reading a picture and is never cached.
        if (name == null) {
            return false;
        }
        Boolean known = found.get(name);
        if (known != null) {
            return known;
        }
        scans++;
        // When the reader returns null the answer is false, and that false is cached, so the name
        // is never read again.
        boolean holed = hasHoles(reader.read(name));
        found.put(name, holed);
        return holed;
    }

    /** How many pictures were actually read and scanned, cached answers not counted. */
    public int scans() {
        return scans;
    }

    /**
     * True when any pixel in the top square of the picture is not fully opaque.
     */
    public static boolean hasHoles(BufferedImage picture) {
        if (picture == null) {
            return false;
        }
        int width = picture.getWidth();
        // Only the top square is scanned; a 16 by 64 strip scans just its top 16 rows.
        int height = Math.min(width, picture.getHeight());
        if (width <= 0 || height <= 0) {
            return false;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Any alpha below 255 counts as a hole, including partly translucent pixels.
                if ((((picture.getRGB(x, y) >>> 24) & 0xFF) < 255)) {
                    return true;
                }
            }
        }
        return false;
    }
}
