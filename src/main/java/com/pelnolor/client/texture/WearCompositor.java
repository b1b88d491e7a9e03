package com.pelnolor.client.texture;

/**
 * Composes one worn picture: the wear order of a face, the fracture fields, the general wear patterns, and the
 * dispatch of a pattern name to its filter ({@link TailoredWear}, {@link TailoredGround}).
 *
 * <p>A pattern name is one word or two joined by an underscore, each applied in turn; {@code _lite} halves and
 * {@code _heavy} raises the strength of what comes before it.
 */
public final class WearCompositor {

    private WearCompositor() {}

    /** How much of a grass face is worn open at full wear. */
    static final float GRASS_OPEN = 0.85F;

    /** How far a fringe reaches into the worn square at most, as a share of its side. */
    public static final float FRINGE_DEPTH = 5F / 16F;

    /**
     * A value per texel; the highest value wears first. Darker texels and the swells of a smooth noise drawn from
     * the seed lead, and a fine hash breaks ties, so the wear grows in patches that follow the face's own shadows.
     */
    public static float[] sourceWearOrder(int[] src, int size, int seed) {
        int n = size * size;
        float[] lum = TailoredWear.lumas(src, n);
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (float l : lum) {
            low = Math.min(low, l);
            high = Math.max(high, l);
        }
        float span = high - low;
        float[] order = new float[n];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                // A flat face has no shadows to follow, so only the noise leads on it.
                float dark = span <= 0.5F ? 0.5F : (high - lum[i]) / span;
                order[i] = 0.5F * TailoredWear.lowFrequency(x, y, size, 3, 11 + seed * 13)
                        + 0.3F * dark + 0.2F * TailoredWear.hash(x, y, 23 + seed * 7);
            }
        }
        return order;
    }

    /**
     * For each texel of an {@code edge} square, how far it lies from the nearest border between the cells of a
     * jittered grid of {@code cells} by {@code cells} points, as a share of a cell; the grid wraps at the edges.
     */
    public static float[] fractureField(int edge, int cells, int seed) {
        float[] px = new float[cells * cells];
        float[] py = new float[cells * cells];
        float cell = (float) edge / cells;
        for (int cy = 0; cy < cells; cy++) {
            for (int cx = 0; cx < cells; cx++) {
                px[cy * cells + cx] = (cx + 0.15F + 0.7F * TailoredWear.hash(cx, cy, seed)) * cell;
                py[cy * cells + cx] = (cy + 0.15F + 0.7F * TailoredWear.hash(cx, cy, seed + 1)) * cell;
            }
        }
        float[] field = new float[edge * edge];
        for (int y = 0; y < edge; y++) {
            for (int x = 0; x < edge; x++) {
                float first = Float.MAX_VALUE;
                float second = Float.MAX_VALUE;
                int hx = (int) (x / cell);
                int hy = (int) (y / cell);
                for (int oy = -1; oy <= 1; oy++) {
                    for (int ox = -1; ox <= 1; ox++) {
                        int cx = Math.floorMod(hx + ox, cells);
                        int cy = Math.floorMod(hy + oy, cells);
                        // The point is moved to the copy of its cell beside this texel, so the field tiles.
                        float dx = px[cy * cells + cx] + (hx + ox - cx) * cell - (x + 0.5F);
                        float dy = py[cy * cells + cx] + (hy + oy - cy) * cell - (y + 0.5F);
                        float d = (float) Math.sqrt(dx * dx + dy * dy);
                        if (d < first) {
                            second = first;
                            first = d;
                        } else if (d < second) {
                            second = d;
                        }
                    }
                }
                field[y * edge + x] = (second - first) / 2F / cell;
            }
        }
        return field;
    }

    /**
     * The worn picture of a face: the pattern drawn at {@code progress} (0..1) and {@code strength} (0..1), then
     * turned clockwise by {@code quarterTurns}.
     */
    public static int[] compose(String pattern, int[] src, int size, float progress, float strength, int seed,
            int quarterTurns) {
        return turned(worn(pattern == null ? "dirt" : pattern, src, size, progress, strength, seed), size, quarterTurns);
    }

    private static int[] worn(String pattern, int[] src, int size, float progress, float strength, int seed) {
        switch (pattern) {
            case "flesh": return TailoredWear.flesh(src, size, progress, progress, strength, seed);
            case "taint": return TailoredWear.taint(src, size, progress, strength, seed);
            case "sculk": return TailoredWear.sculk(src, size, progress, strength, seed);
            case "cloud": return TailoredWear.cloud(src, size, progress, progress, strength, seed);
            case "sand_trodden": return TailoredGround.sand(src, size, progress, progress, strength, seed);
            case "gravel_parted": return TailoredGround.gravel(src, size, progress, progress, strength, seed);
            case "cobble_polished": return TailoredGround.cobble(src, size, progress, progress, strength, seed);
            case "snow_packed": return TailoredGround.snow(src, size, progress, progress, strength, seed);
            case "ice_scuffed": return TailoredGround.ice(src, size, progress, strength, seed);
            case "nether_charred": return TailoredGround.nether(src, size, progress, progress, strength, seed);
            case "end_bleached": return TailoredGround.end(src, size, progress, progress, strength, seed);
            default: break;
        }
        int[] out = src;
        String[] words = pattern.split("_");
        for (int w = 0; w < words.length; w++) {
            if (words[w].equals("lite") || words[w].equals("heavy")) {
                continue;
            }
            float s = strength;
            if (w + 1 < words.length && words[w + 1].equals("lite")) {
                s *= 0.5F;
            } else if (w + 1 < words.length && words[w + 1].equals("heavy")) {
                s = Math.min(1F, s * 1.5F);
            }
            out = general(words[w], out, size, progress, s, seed);
        }
        return out;
    }

    /** One general pattern; an unknown word leaves the picture as it is. */
    private static int[] general(String word, int[] src, int size, float progress, float strength, int seed) {
        int n = size * size;
        float wear = TailoredWear.clamp01(progress) * TailoredWear.clamp01(strength);
        if (word.equals("grass")) {
            // Grass keeps its alpha: the worn-open texels let the ground beneath show through.
            float[] rank = TailoredWear.rankFraction(sourceWearOrder(src, size, seed));
            int[] out = new int[n];
            for (int i = 0; i < n; i++) {
                out[i] = rank[i] < wear * GRASS_OPEN ? 0 : src[i];
            }
            return out;
        }
        int[] out = TailoredWear.opaqueCopy(src, n);
        if (wear <= 0F || !(word.equals("dirt") || word.equals("sand") || word.equals("polish") || word.equals("crack")
                || word.equals("smooth"))) {
            return out;
        }
        float[] lum = TailoredWear.lumas(src, n);
        float[] rank = TailoredWear.rankFraction(sourceWearOrder(src, size, seed));
        float[] field = word.equals("crack") ? TailoredWear.veins(4, 3 + seed * 37) : null;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                int p = src[i];
                float r = (p >>> 16) & 0xFF;
                float g = (p >>> 8) & 0xFF;
                float b = p & 0xFF;
                float around = TailoredWear.neighbourhood(lum, size, x, y);
                float target;
                switch (word) {
                    case "dirt":
                        // Trodden texels pack down to the ground around them and darken.
                        float trod = rank[i] < wear ? wear : 0F;
                        target = (lum[i] + (around - lum[i]) * 0.6F * trod) * (1F - 0.25F * trod);
                        break;
                    case "sand":
                        float shifted = rank[i] < wear ? wear : 0F;
                        target = (lum[i] + (around - lum[i]) * 0.8F * shifted) * (1F + 0.08F * shifted);
                        break;
                    case "polish":
                        target = (lum[i] + (around - lum[i]) * 0.5F * wear) * (1F + 0.15F * wear * (1F - rank[i]));
                        break;
                    case "crack":
                        float edge = field[(y * TailoredWear.FIELD / size) * TailoredWear.FIELD + x * TailoredWear.FIELD / size];
                        target = lum[i] * (1F - 0.55F * TailoredWear.lineAmount(edge, 0.01F + 0.05F * wear) * wear);
                        break;
                    default:
                        target = lum[i] + (around - lum[i]) * wear;
                        break;
                }
                float f = lum[i] <= 0.5F ? 0F : target / lum[i];
                out[i] = TailoredWear.pack(r * f, g * f, b * f);
            }
        }
        return out;
    }

    /**
     * The fringe a face lays over the edge of a worn square beside it: the face's own texels in a ragged strip along
     * the picture's top edge, deeper as the wear grows, clear elsewhere; turned clockwise by {@code quarterTurns}.
     */
    public static int[] fringe(int[] src, int size, float progress, int seed, int quarterTurns) {
        int[] out = new int[size * size];
        for (int x = 0; x < size; x++) {
            float depth = size * FRINGE_DEPTH * (0.2F + 0.6F * TailoredWear.clamp01(progress)
                    * TailoredWear.lowFrequency(x, 0, size, 4, 29 + seed * 17) + 0.2F * TailoredWear.hash(x, 0, 31 + seed));
            for (int y = 0; y < size && y < depth; y++) {
                out[y * size + x] = src[y * size + x];
            }
        }
        return turned(out, size, quarterTurns);
    }

    /** A square picture turned clockwise by quarter turns. */
    static int[] turned(int[] src, int size, int quarterTurns) {
        int turns = quarterTurns & 3;
        if (turns == 0) {
            return src;
        }
        int[] out = new int[src.length];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int tx = x;
                int ty = y;
                for (int t = 0; t < turns; t++) {
                    int keep = tx;
                    tx = size - 1 - ty;
                    ty = keep;
                }
                out[ty * size + tx] = src[y * size + x];
            }
        }
        return out;
    }
}
