package com.pelnolor.client.texture;

/**
 * Wear filters applied to a material's own texture, one filter per wear
 * effect, sized to whatever face is being drawn.  The filters that follow the
 * weave read their shape from the same per-face wear order
 * ({@code WearCompositor.sourceWearOrder}), so the wearing of one face moves
 * across it together.
 *
 * <p>Pure numeric code: every filter takes the face's pixels and edge length
 * and returns a new opaque pixel array of the same size.
 */
public final class TailoredWear {

    private TailoredWear() {}

    // ------------------------------------------------------------------
    // flesh — an organic hide does not crack, it grows patches.  The patches
    // follow the same wear order as the weave, so the first place to give
    // way in the weave is the first to blister.  A patch darkens, takes on
    // the cast of the face's own shadows, and fully held local highlights
    // get a moist sheen.
    // ------------------------------------------------------------------

    static final float FLESH_COVERAGE = 0.7F;

    static final float FLESH_BRUISE = 0.42F;

    static final float FLESH_HUE = 0.55F;

    static final float FLESH_SLICK = 0.6F;

    static final float FLESH_GLOSS = 0.6F;

    static final float FLESH_SHINE = 0.5F;

    /**
     * Edge length of the fracture fields; taint maps every face onto this grid whatever its size.
     */
    static final int FIELD = 64;

    private static final int VEIN_CELLS = 4;

    private static final int FINE_CELLS = 8;

    static final float FINE_START = 0.4F;

    private static final float VEIN_WIDTH_MIN = 0.008F;

    private static final float VEIN_WIDTH_MAX = 0.04F;

    private static final float FINE_WIDTH_MAX = 0.016F;

    static final float TAINT_DARKEN = 0.6F;

    private static final float TAINT_FLATTEN = 0.45F;

    static final float TAINT_SWELL = 0.85F;

    private static final float GROOVE_SPAN = 2.6F;

    private static final float GROOVE_DEPTH = 0.3F;

    static final float TAINT_BLOT_LAG = 1.35F;

    private static final float TAINT_BLOT_EDGE = 0.22F;

    static final float TAINT_LATE_START = 0.77F;

    private static final float TAINT_LATE_WIDTH = 0.014F;

    private static final float TAINT_LATE_GLOW = 0.2F;

    private static final float TAINT_LATE_LIFT = 0.3F;

    private static final float TAINT_PIT = 0.45F;

    static final float GLINTS_OUT_BY = 0.9F;

    static final float DEAD_START = 0.25F;

    static final float SCULK_SURVIVE = 0.2F;

    static final float SCULK_SURVIVOR_DIM = 0.15F;

    public static final int SCULK_GLOW_LEVEL = 7;

    static final float SCULK_GLOW_START = 0.35F;

    static final float CLOUD_COVERAGE = 0.58F;

    static final float CLOUD_PRESS = 0.11F;

    static final float CLOUD_SETTLE = 0.05F;

    static final float CLOUD_WALL = 0.07F;

    private static final float CLOUD_PACK = 0.45F;

    /**
     * Grows patches over up to {@link #FLESH_COVERAGE} of the face's area.
     *
     * @param src       the material's own texture
     * @param size      edge length of the face
     * @param coverage  0..1 the weave's coverage at this stage
     * @param progress  0..1 how far the wear has run
     * @param tier      0..1 strength of the effect
     * @param seed      material seed
     */
    public static int[] flesh(int[] src, int size, float coverage,
                              float progress, float tier, int seed) {
        int n = size * size;
        int[] out = opaqueCopy(src, n);
        float wear = clamp01(progress) * clamp01(tier);
        if (wear <= 0f) {
            return out;
        }
        // Fully inside the claimed share a pixel gives way completely; just
        // past it, it gives way by half and fades out.
        float[] order = WearCompositor.sourceWearOrder(src, size, seed);
        // Ranking makes the claimed share a fraction of pixels however the wear order's values
        // spread; the highest order value gets rank 0.
        float[] v = rankFraction(order);
        // At full coverage and tier, at most 70% of the face is claimed outright.
        float press = clamp01(coverage) * FLESH_COVERAGE * clamp01(tier);
        float[] hot = toneColor(src, n, 0.95f, 1.0f);
        float[] salt = toneColor(src, n, 0.0f, 0.15f);
        float[] lum = lumas(src, n);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Pixels ranked inside press give way fully. Past it, give starts at 0.5 and falls
                // to 0 over a rank band of 0.1, after which the pixel is skipped. With press 0.35
                // on a 16x16 face, the first 90 ranks (k / 256 < 0.35) give way fully.
                float give = v[y * size + x] < press ? 1f
                    : press <= 0f ? 0f
                    : 0.5f * (1f - (v[y * size + x] - press) / 0.1f);
                if (give <= 0f) {
                    continue;
                }
                float g = give * wear;
                int p = src[y * size + x];
                float r = (p >>> 16) & 0xff;
                float gg = (p >>> 8) & 0xff;
                float b = p & 0xff;
                float L = lum[y * size + x];
                // Pull toward the light of the surrounding pixels, then darken.
                float blend = neighbourhood(lum, size, x, y);
                float taint = L + (blend - L) * FLESH_SLICK * g;
                taint *= 1f - FLESH_BRUISE * g;
                // Luminance ratio keeps the hue; near-black pixels go to 0 rather than divide by
                // almost zero.
                float f = L <= 0.5f ? 0f : taint / L;
                r *= f;
                gg *= f;
                b *= f;
                // Take on the cast of the face's own darkest pixels, at the
                // new light.
                float L2 = (salt[0] + salt[1] + salt[2]) / 3f;
                // Rescales the darkest-15% colour to the new luminance, so only its cast is
                // borrowed. With a near-black shadow colour, k is 0 and the pixel is pulled toward
                // black.
                float k = L2 <= 0.5f ? 0f : taint / L2;
                float depth = FLESH_HUE * g;
                r += (salt[0] * k - r) * depth;
                gg += (salt[1] * k - gg) * depth;
                b += (salt[2] * k - b) * depth;
                // A sheen on some fully held local highlights, toward the
                // face's brightest colour.
                if (give >= 1f
                    && L >= peak(lum, size, x, y)
                    && hash(x, y, 311 + seed * 29) < FLESH_SHINE * wear) {
                    // Only pixels fully inside the share, at least as bright as all eight
                    // neighbours (ties count), and whose hash falls below FLESH_SHINE * wear.
                    r += (lift(hot[0]) - r) * FLESH_GLOSS * wear;
                    gg += (lift(hot[1]) - gg) * FLESH_GLOSS * wear;
                    b += (lift(hot[2]) - b) * FLESH_GLOSS * wear;
                }
                out[y * size + x] = pack(r, gg, b);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------
    // taint — spreading blots darken and flatten the face, while veins cut
    // from a fracture field grow in the face's own brightened colour.  Late
    // in the run the veins widen, glow and the dark pits deepen.
    // ------------------------------------------------------------------

    public static int[] taint(int[] src, int size, float progress,
                              float strength, int seed) {
        int n = size * size;
        int[] out = opaqueCopy(src, n);
        float s = clamp01(strength);
        float wear = clamp01(progress) * s;
        if (wear <= 0f) {
            return out;
        }
        float[] lum = lumas(src, n);
        float shadow = quantile(lum, 0.12f);
        float middle = quantile(lum, 0.5f);
        float top = quantile(lum, 1f);
        float[] bright = toneColor(src, n, 0.9f, 1f);
        // These cached fields are shared. Separate seeds give the fine network a field of its own.
        float[] main = veins(VEIN_CELLS, 5 + seed * 37);
        float[] fine = veins(FINE_CELLS, 6 + seed * 37);
        // Field samples per pixel, so a small face still averages the field.
        int subs = Math.max(1, FIELD / size);
        // 0 until wear reaches TAINT_LATE_START, 1 at full wear; wear 0.885 gives 0.5.
        float late = clamp01((wear - TAINT_LATE_START) / (1f - TAINT_LATE_START));
        // Fine veins start only once wear passes FINE_START; wear 0.7 gives 0.5.
        float fineWear = wear <= FINE_START ? 0f : (wear - FINE_START) / (1f - FINE_START);
        // Width in the fracture field's own units, since it is compared with field values. Wear
        // 0.5 gives 0.008 + 0.032 * 0.5 = 0.024 before late widening.
        float width = VEIN_WIDTH_MIN + (VEIN_WIDTH_MAX - VEIN_WIDTH_MIN) * wear + TAINT_LATE_WIDTH * late;
        float fineWidth = FINE_WIDTH_MAX * fineWear;
        float[] blight = blight(size, wear, seed);
        float[] fibre = new float[3];
        for (int c = 0; c < 3; c++) {
            // vivid spreads the bright colour from its grey by 1.35 and brightens it by 1.2, so
            // fibre can pass 255, and pack clamps it. Late in the run it moves a further share
            // toward lift.
            fibre[c] = vivid(bright, c);
            fibre[c] += (lift(fibre[c]) - fibre[c]) * TAINT_LATE_LIFT * late;
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                int p = src[i];
                float r = (p >>> 16) & 0xff;
                float g = (p >>> 8) & 0xff;
                float b = p & 0xff;
                float L = lum[i];
                // How far into the bright half this pixel sits: bright pixels
                // resist the blots and grow into fibre instead.
                float strand = top - middle <= 0.5f ? 0f : clamp01((L - middle) / (top - middle));
                // The brightest pixels keep only 20% of the blot reach.
                float reached = blight[i] * (1f - 0.8f * strand);
                float target = (shadow + (L - shadow) * (1f - TAINT_FLATTEN * reached))
                    * (1f - TAINT_DARKEN * reached);
                // The blot target never brightens a pixel.
                if (target > L) {
                    target = L;
                }
                // Dark pixels sink further late in the run.
                float pit = middle - shadow <= 0.5f ? 0f : clamp01((middle - L) / (middle - shadow));
                // pit is 1 at the shadow quantile and 0 at or above the median. Only the darker
                // half sinks, only inside blots, away from strands, and only once late > 0.
                target *= 1f - TAINT_PIT * late * pit * blight[i] * (1f - strand);
                // Noise offsets of -2..3 cells (Math.round of -2.5..2.5) bend the veins. The
                // double modulo below keeps a shifted index in 0..FIELD-1 when it goes negative.
                int warpX = Math.round((lowFrequency(x, y, size, 2, 157 + seed * 19) - 0.5f) * 5f);
                int warpY = Math.round((lowFrequency(x, y, size, 2, 173 + seed * 19) - 0.5f) * 5f);
                // Maps the pixel onto the FIELD grid. On a 16-pixel face, subs is 64 / 16 = 4, so
                // each pixel averages a 4x4 block of cells starting at x * 4. From size 64 up,
                // subs is 1 and neighbouring pixels can share a cell.
                int fx = x * FIELD / size;
                int fy = y * FIELD / size;
                float vein = 0f;
                float groove = 0f;
                for (int sy = 0; sy < subs; sy++) {
                    int py = ((fy + sy + warpY) % FIELD + FIELD) % FIELD;
                    for (int sx = 0; sx < subs; sx++) {
                        int px = ((fx + sx + warpX) % FIELD + FIELD) % FIELD;
                        float edge = main[py * FIELD + px];
                        float line = lineAmount(edge, width);
                        float thin = fineWidth > 0f
                            ? lineAmount(fine[py * FIELD + px], fineWidth) * 0.7f : 0f;
                        // Each sample keeps the stronger of the main and fine vein, the fine one
                        // capped at 70%.
                        vein += line > thin ? line : thin;
                        // Same main field at GROOVE_SPAN times the width, so the groove always
                        // surrounds the vein line.
                        groove += lineAmount(edge, width * GROOVE_SPAN);
                    }
                }
                vein /= subs * subs;
                groove /= subs * subs;
                // A darker groove along each vein.
                target *= 1f - GROOVE_DEPTH * groove * wear;
                // Scales all channels by the luminance ratio to keep the hue. Near-black pixels go
                // to 0 instead of dividing by almost zero.
                float f = L <= 0.5f ? 0f : target / L;
                r *= f;
                g *= f;
                b *= f;
                float growth = 0.25f + 0.45f * wear + TAINT_LATE_GLOW * late;
                // Strand swell and vein growth are not added; the stronger one wins.
                float grown = Math.max(strand * TAINT_SWELL * wear, vein * growth * s);
                if (grown > 0f) {
                    r += (fibre[0] - r) * grown;
                    g += (fibre[1] - g) * grown;
                    b += (fibre[2] - b) * grown;
                }
                out[i] = pack(r, g, b);
            }
        }
        return out;
    }

    /** How far the taint's blots have reached each pixel at this wear, 0..1. */
    static float[] blight(int size, float wear, int seed) {
        int n = size * size;
        float[] blots = new float[n];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Mostly smooth noise so blots are connected, with a little per-pixel hash to
                // roughen their edges.
                blots[y * size + x] = lowFrequency(x, y, size, 3, 131 + seed * 17) * 0.85f
                    + hash(x, y, 149 + seed * 5) * 0.15f;
            }
        }
        // Ranking turns the noise into an order, so the share of pixels reached depends only on
        // wear, not on how the noise values spread.
        float[] rank = rankFraction(blots);
        // The front lags behind the wear, and fades in over a soft edge.
        float front = (float) Math.pow(wear, TAINT_BLOT_LAG);
        // Rank 0 is the first pixel reached. Ranks below front * 1.22 - 0.22 are fully reached,
        // and reach falls to 0 at front * 1.22. At wear 0.5, front = 0.5^1.35 ≈ 0.39, so ranks
        // under about 0.26 are full and those past about 0.48 are untouched. At wear 1 every rank,
        // which is at most (n - 1) / n, is full.
        float[] reach = new float[n];
        for (int i = 0; i < n; i++) {
            reach[i] = clamp01((front * (1f + TAINT_BLOT_EDGE) - rank[i]) / TAINT_BLOT_EDGE);
        }
        return reach;
    }

    // ------------------------------------------------------------------
    // sculk — the face's glints go dark one by one toward the face's quiet
    // ground colour, a few survivors stay lit, and what is left flattens,
    // greys and eases toward an ash tone.
    // ------------------------------------------------------------------

    private static final float GLINT_FADE = 0.12F;

    private static final float GLINT_SHARE = 0.75F;

    private static final float GLINT_COUNTED = 0.34F;

    private static final float GLINT_DIM = 0.4F;

    private static final float DEAD_CONTRAST = 0.45F;

    private static final float DEAD_GREY = 0.4F;

    private static final float DEAD_ASH = 0.18F;

    private static final float SCULK_SURVIVOR_CHANCE = 0.6F;

    public static int[] sculk(int[] src, int size, float dead,
                              float intensity, int seed) {
        int n = size * size;
        int[] out = opaqueCopy(src, n);
        float tier = clamp01(intensity);
        float death = clamp01(dead) * tier;
        if (death <= 0f) {
            return out;
        }
        float[] glint = liveliness(src, n);
        // The ground colour: mean of the quieter half of the pixels.
        float baseline = quantile(glint, 0.5f);
        float[] base = new float[3];
        int flat = 0;
        for (int i = 0; i < n; i++) {
            // At or below the median glint. The median is itself one of the values, so at least
            // one pixel counts when n > 0.
            if (!(glint[i] > baseline)) {
                base[0] += (src[i] >>> 16) & 0xff;
                base[1] += (src[i] >>> 8) & 0xff;
                base[2] += src[i] & 0xff;
                flat++;
            }
        }
        for (int c = 0; c < 3; c++) {
            base[c] /= Math.max(1, flat);
        }
        float baseLum = (base[0] + base[1] + base[2]) / 3f;
        // Counted glints go dark in a random order across the face; the
        // survivors are chosen separately and stay lit.
        float[] glow = loudness(glint);
        // Built from the same loudness field as sculkSurvivors and sculkGlow, so all three pick
        // the same pixels for the same src, size and seed.
        boolean[] colonist = survivors(glow, size, seed);
        float[] dim = new float[n];
        int live = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                dim[i] = glow[i] >= GLINT_COUNTED ? hash(x, y, 211 + seed * 23) : -1f;
                if (glow[i] >= GLINT_COUNTED) {
                    live++;
                }
            }
        }
        // Uncounted pixels were keyed -1, so they rank behind every counted glint, whose hash keys
        // are 0..1. That makes claim * n a counted glint's place 0..live-1 in a random order.
        // Dividing by live below spreads the start of each fade over 0..GLINTS_OUT_BY -
        // GLINT_FADE. With 10 counted glints the fourth starts at 0.3 * 0.78 = 0.234 and is dark
        // at 0.354, and the last is dark by 0.822. live is never 0 where it is divided by, because
        // the glint being faded was itself counted.
        float[] claim = rankFraction(dim);
        float dustiness = clamp01((death - DEAD_START) / (1f - DEAD_START));
        float[] work = new float[n * 3];
        float lumSum = 0f;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                int p = src[i];
                float r = (p >>> 16) & 0xff;
                float g = (p >>> 8) & 0xff;
                float b = p & 0xff;
                // Survivors are always counted glints, because survivors marks nothing else.
                if (colonist[i]) {
                    // Survivors only drift slightly toward the ground.
                    float grow = SCULK_SURVIVOR_DIM * death * glow[i];
                    r += (base[0] - r) * grow;
                    g += (base[1] - g) * grow;
                    b += (base[2] - b) * grow;
                } else if (glow[i] > 0f) {
                    // A counted glint goes dark at its own turn; fainter ones
                    // fade with the wear, all out by GLINTS_OUT_BY.
                    float field = glow[i] >= GLINT_COUNTED
                        ? clamp01((death - claim[i] * n / live * (GLINTS_OUT_BY - GLINT_FADE)) / GLINT_FADE)
                        : clamp01(death / GLINTS_OUT_BY);
                    // Every glint dims by at least GLINT_DIM * death whatever its turn. The hash
                    // varies the dark colour by ±15% per pixel.
                    float out01 = Math.max(field, GLINT_DIM * death) * glow[i];
                    float noise = 0.85F + 0.3F * hash(x, y, 223 + seed * 23);
                    r += (base[0] * noise - r) * out01;
                    g += (base[1] * noise - g) * out01;
                    b += (base[2] * noise - b) * out01;
                }
                work[i * 3] = r;
                work[i * 3 + 1] = g;
                work[i * 3 + 2] = b;
                lumSum += (r + g + b) / 3f;
            }
        }
        // Everything but the survivors flattens around the mean, eases toward
        // an ash tone and loses colour.
        float meanLum = lumSum / n;
        // Contrast goes from 1 down to DEAD_CONTRAST as dustiness reaches 1. dustiness is 0 until
        // death passes DEAD_START; death 0.625 gives dustiness 0.5 and contrast 0.725.
        float contrast = 1f + (1f - DEAD_CONTRAST) * (dustiness * -1f);
        // Ash sits above both the mean and the ground: a mean of 100 gives 166.
        float dusk = Math.max(meanLum, baseLum) * 1.6f + 6f;
        for (int i = 0; i < n; i++) {
            if (colonist[i]) {
                out[i] = pack(work[i * 3], work[i * 3 + 1], work[i * 3 + 2]);
                continue;
            }
            float r = work[i * 3];
            float g = work[i * 3 + 1];
            float b = work[i * 3 + 2];
            float L = (r + g + b) / 3f;
            float target = meanLum + (L - meanLum) * contrast;
            target += (dusk - target) * DEAD_ASH * dustiness;
            // Unlike the other filters, near-black pixels keep their value here.
            float f = L <= 0.5f ? 1f : target / L;
            r *= f;
            g *= f;
            b *= f;
            float grey = (r + g + b) / 3f;
            r += (grey - r) * (DEAD_GREY * dustiness);
            g += (grey - g) * (DEAD_GREY * dustiness);
            b += (grey - b) * (DEAD_GREY * dustiness);
            out[i] = pack(r, g, b);
        }
        return out;
    }

    /** Which pixels of a face stay lit as sculk survivors. */
    public static boolean[] sculkSurvivors(int[] src, int size, int seed) {
        return survivors(loudness(liveliness(src, size * size)), size, seed);
    }

    /** The survivors in their worn colour and zero elsewhere; all zero while
     *  the wear is below {@link #SCULK_GLOW_START}. */
    public static int[] sculkGlow(int[] src, int size, float progress,
                                  float intensity, int seed) {
        int n = size * size;
        int[] out = new int[n];
        // Same product as sculk's death. Below the start, every entry stays 0, which has alpha 0.
        if (clamp01(progress) * clamp01(intensity) < SCULK_GLOW_START) {
            return out;
        }
        int[] worn = sculk(src, size, progress, intensity, seed);
        boolean[] colonist = survivors(loudness(liveliness(src, n)), size, seed);
        for (int i = 0; i < n; i++) {
            if (colonist[i]) {
                out[i] = worn[i];
            }
        }
        return out;
    }

    private static float[] liveliness(int[] src, int n) {
        float[] glow = new float[n];
        float[] lum = lumas(src, n);
        for (int i = 0; i < n; i++) {
            // Colour counts for more than brightness: chroma is weighted 1.5.
            glow[i] = lum[i] + 1.5f * chroma(src[i]);
        }
        return glow;
    }

    private static float[] loudness(float[] glow) {
        // How far above the upper quartile each pixel glows, relative to the
        // brightest, scaled up and clamped to 0..1.
        float brightest = quantile(glow, 1f);
        float threshold = quantile(glow, 0.75f);
        float[] field = new float[glow.length];
        for (int i = 0; i < glow.length; i++) {
            // Scaled by 3, so a pixel a third of the way from the upper quartile to the top is
            // already full. Pixels at or below the upper quartile get 0. A face whose top is
            // within half a level of its upper quartile has no glints at all.
            field[i] = brightest - threshold <= 0.5f ? 0f
                : clamp01((glow[i] - threshold) / (brightest - threshold) * 3f);
        }
        return field;
    }

    private static boolean[] survivors(float[] field, int size, int seed) {
        int n = size * size;
        boolean[] mask = new boolean[n];
        float[] occupancy = new float[n];
        int glints = 0;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                boolean glint = field[i] >= GLINT_COUNTED;
                // Louder glints rank higher, but the hash bonus of up to SCULK_SURVIVOR_CHANCE
                // lets a quieter glint outrank a louder one. The salt is separate from the one
                // used for the fade order.
                occupancy[i] = glint
                    ? field[i] + SCULK_SURVIVOR_CHANCE * hash(x, y, 241 + seed * 23) : -1f;
                if (glint) {
                    glints++;
                }
            }
        }
        // The top share of counted glints, at least one, survive.
        int survivors = Math.max(1, Math.round(glints * SCULK_SURVIVE));
        float[] rank = rankFraction(occupancy);
        for (int i = 0; i < n; i++) {
            // Glints were keyed from 0 upward and the rest at -1, so glints take the first places
            // and rank * n gives each glint's place; rounding undoes float error in k / n. With no
            // glints, survivors is still 1 but nothing is marked, since no key is >= 0.
            if (occupancy[i] >= 0f && Math.round(rank[i] * n) < survivors) {
                mask[i] = true;
            }
        }
        return mask;
    }

    // ------------------------------------------------------------------
    // cloud — the face presses flat: relief goes toward the mean, pressed
    // patches (following the weave's wear order) flatten and drain toward the
    // face's shadow colour, and the unpressed pixels bordering them brighten.
    // ------------------------------------------------------------------

    public static int[] cloud(int[] src, int size, float coverage, float progress,
                              float tier, int seed) {
        int n = size * size;
        int[] out = opaqueCopy(src, n);
        float t = clamp01(tier);
        float wear = clamp01(progress) * t;
        if (wear <= 0f) {
            return out;
        }
        float[] lum = lumas(src, n);
        float avg = 0f;
        for (float v : lum) {
            avg += v;
        }
        avg /= n;
        float[] air = toneColor(src, n, 0.0f, 0.2f);
        float[] cast = toneColor(src, n, 0.90f, 1.0f);
        // Pressed amount per pixel, following the face's wear order.
        float[] value = rankFraction(WearCompositor.sourceWearOrder(src, size, seed));
        float claimed = clamp01(coverage) * CLOUD_COVERAGE * t;
        float[] press = new float[n];
        for (int i = 0; i < n; i++) {
            // Full press inside the claimed share, which is at most CLOUD_COVERAGE of the face.
            // Beyond it, press is 0.6 and fades to 0 over a rank band of 0.16.
            press[i] = value[i] < claimed ? 1f
                : claimed <= 0f ? 0f
                : clamp01(1f - (value[i] - claimed) / 0.16f) * 0.6f;
        }
        // Runs from 1 at no wear to CLOUD_PACK at full wear; wear 0.5 gives 0.725.
        float crushable = 1f + (1f - CLOUD_PACK) * (wear * -1f);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int i = y * size + x;
                int p = src[i];
                float r = (p >>> 16) & 0xff;
                float g = (p >>> 8) & 0xff;
                float b = p & 0xff;
                float L = lum[i];
                float field = press[i] * wear;
                // Flatten toward the face's mean; pressed pixels flatten and
                // darken further.
                float relief = crushable * (1f - 0.8f * field);
                // A fully pressed pixel at full wear keeps 0.45 * 0.2 = 9% of its distance from
                // the mean.
                float eased = avg + (L - avg) * relief;
                float target = eased * (1f - CLOUD_SETTLE * wear)
                    * (1f - CLOUD_PRESS * field);
                // Darken where a pixel is pressed more than a neighbour.
                float sharpest = Math.min(Math.min(press[wrap(x - 1, y, size)],
                    press[wrap(x + 1, y, size)]),
                    Math.min(press[wrap(x, y - 1, size)], press[wrap(x, y + 1, size)]));
                // Darkens pixels pressed more than their least-pressed four-neighbour, so each
                // patch gets an inner wall. Neighbours wrap, so patches meet across opposite
                // edges.
                if (sharpest < press[i]) {
                    target *= 1f - (press[i] - sharpest) * CLOUD_WALL * wear;
                }
                float f = L <= 0.5f ? 0f : target / L;
                r *= f;
                g *= f;
                b *= f;
                float rim = Math.max(Math.max(press[wrap(x - 1, y, size)],
                    press[wrap(x + 1, y, size)]),
                    Math.max(press[wrap(x, y - 1, size)], press[wrap(x, y + 1, size)]));
                // Pressed pixels never brighten; rim applies only where field is 0.
                if (field > 0f) {
                    // Pressed pixels drain toward the face's shadow colour.
                    float airA = (air[0] + air[1] + air[2]) / 3f;
                    // A near-black shadow colour makes k 0 and pulls the pixel toward black.
                    float k = airA <= 0.5f ? 0f : target / airA;
                    float tint = 0.6f * field;
                    r += (air[0] * k - r) * tint;
                    g += (air[1] * k - g) * tint;
                    b += (air[2] * k - b) * tint;
                } else if (rim > 0f) {
                    // Unpressed pixels beside a pressed one brighten toward
                    // the face's brightest colour.
                    float m = 0.8f * rim * wear;
                    r += (lift(cast[0]) - r) * m;
                    g += (lift(cast[1]) - g) * m;
                    b += (lift(cast[2]) - b) * m;
                }
                out[i] = pack(r, g, b);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------
    // working helpers
    // ------------------------------------------------------------------

    static int[] opaqueCopy(int[] src, int n) {
        int[] out = new int[n];
        // Forces alpha to 255. At most min(n, src.length) entries are copied; the rest stay 0.
        for (int i = 0; i < n && i < src.length; i++) {
            out[i] = 0xFF000000 | (src[i] & 0xFFFFFF);
        }
        return out;
    }

    static float[] lumas(int[] src, int n) {
        float[] lum = new float[n];
        for (int i = 0; i < n && i < src.length; i++) {
            int p = src[i];
            lum[i] = (((p >>> 16) & 0xff) + ((p >>> 8) & 0xff) + (p & 0xff)) / 3f;
        }
        return lum;
    }

    static float chroma(int p) {
        int r = (p >>> 16) & 0xff;
        int g = (p >>> 8) & 0xff;
        int b = p & 0xff;
        return Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
    }

    /** Nearest-rank quantile of an array, 0..1 (level<=0 -> min, 1 -> max). */
    static float quantile(float[] values, float level) {
        if (values.length == 0) {
            return 0f;
        }
        float[] sorted = values.clone();
        java.util.Arrays.sort(sorted);
        // With 256 values, level 0.12 picks sorted index round(30.6) = 31.
        int index = Math.round(clamp01(level) * (sorted.length - 1));
        return sorted[index];
    }

    /** Mean colour of the pixels ranked between the fractions {@code from}
     *  and {@code to} when sorted by luminance, darkest first. */
    static float[] toneColor(int[] src, int n, float from, float to) {
        Integer[] byLum = new Integer[n];
        float[] lum = lumas(src, n);
        for (int i = 0; i < n; i++) {
            byLum[i] = i;
        }
        java.util.Arrays.sort(byLum, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int d = Float.compare(lum[a], lum[b]);
                return d != 0 ? d : a.compareTo(b);
            }
        });
        // toIndex is kept above fromIndex, so at least one pixel is averaged. With n = 256, 0.95..1.0
        // averages indices 243..255, 13 pixels.
        int fromIndex = Math.min(n - 1, Math.max(0, (int) Math.floor(from * n)));
        int toIndex = Math.max(fromIndex + 1, Math.min(n, (int) Math.ceil(to * n)));
        float[] mean = new float[3];
        for (int k = fromIndex; k < toIndex; k++) {
            int p = src[byLum[k]];
            mean[0] += (p >>> 16) & 0xff;
            mean[1] += (p >>> 8) & 0xff;
            mean[2] += p & 0xff;
        }
        for (int c = 0; c < 3; c++) {
            mean[c] /= (toIndex - fromIndex);
        }
        return mean;
    }

    /** Position (0..1) of each entry when sorted by {@code key} from highest
     *  to lowest, ties broken by index. */
    static float[] rankFraction(float[] key) {
        int n = key.length;
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                int d = Float.compare(key[b], key[a]);
                return d != 0 ? d : a.compareTo(b);
            }
        });
        float[] fraction = new float[n];
        for (int k = 0; k < n; k++) {
            // Highest key gets 0 and the lowest (n - 1) / n, so a fraction never reaches 1. Equal
            // keys get distinct fractions in index order.
            fraction[order[k]] = (float) k / n;
        }
        return fraction;
    }

    static float neighbourhood(float[] lum, int size, int x, int y) {
        float sum = 0f;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                sum += lum[wrap(x + dx, y + dy, size)];
            }
        }
        return sum / 9f;
    }

    private static float peak(float[] lum, int size, int x, int y) {
        float best = 0f;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx != 0 || dy != 0) {
                    // The centre is left out, so L >= peak marks a local maximum. Starting at 0
                    // suffices since luminance is never negative.
                    best = Math.max(best, lum[wrap(x + dx, y + dy, size)]);
                }
            }
        }
        return best;
    }

    static int wrap(int x, int y, int size) {
        // x = -1 on a 16-pixel face becomes 15.
        int nx = ((x % size) + size) % size;
        int ny = ((y % size) + size) % size;
        return ny * size + nx;
    }

    static float lift(float channel) {
        // 100 becomes 155.25.
        return channel + (255f - channel) * 0.35f;
    }

    static float vivid(float[] tone, int channel) {
        float gray = (tone[0] + tone[1] + tone[2]) / 3f;
        return (gray + (tone[channel] - gray) * 1.35f) * 1.2f;
    }

    /**
     * Ink amount of a line at distance {@code value} from its centre: 1 through
     * the inner 35% of {@code width}, then falling off quadratically to 0 at
     * {@code width} and beyond.
     */
    static float lineAmount(float value, float width) {
        if (width <= 0f || value >= width) {
            return 0f;
        }
        float x = value / width;
        if (x <= 0.35f) {
            return 1f;
        }
        // Width 0.02, value 0.01: x is 0.5, giving (0.5 / 0.65)^2 ≈ 0.59.
        float r = (1f - x) / 0.65f;
        return r * r;
    }

    private static final java.util.Map<Long, float[]> VEINS
        = new java.util.concurrent.ConcurrentHashMap<Long, float[]>();

    /** Fracture fields, cached by cell count and seed. */
    static float[] veins(int cells, int seed) {
        // cells fills the high 32 bits and seed the low 32, so each pair gets its own key.
        Long key = ((long) cells << 32) ^ (seed & 0xFFFFFFFFL);
        float[] field = VEINS.get(key);
        if (field == null) {
            field = WearCompositor.fractureField(FIELD, cells, seed);
            VEINS.put(key, field);
        }
        // The cached array itself is returned to every caller, so it must not be written to.
        return field;
    }

    /**
     * Smooth value noise on a {@code span}-pixel face drawn from a
     * {@code cells}-by-{@code cells} lattice that wraps at the edges.
     */
    static float lowFrequency(int x, int y, int span, int cells, int seed) {
        float fx = (float) (x * cells) / span;
        float fy = (float) (y * cells) / span;
        int cx = (int) fx;
        int cy = (int) fy;
        float tx = fx - cx;
        float ty = fy - cy;
        tx = tx * tx * (3f - 2f * tx);
        ty = ty * ty * (3f - 2f * ty);
        // The lattice wraps, so x = span falls back on cell 0 and the noise tiles. On a 16-pixel
        // face with 2 cells, x = 12 gives fx 1.5 and eased tx 0.5.
        int x0 = ((cx % cells) + cells) % cells;
        int x1 = (((cx + 1) % cells) + cells) % cells;
        int y0 = ((cy % cells) + cells) % cells;
        int y1 = (((cy + 1) % cells) + cells) % cells;
        float a = hash(x0, y0, seed) * (1f - tx) + hash(x1, y0, seed) * tx;
        float b = hash(x0, y1, seed) * (1f - tx) + hash(x1, y1, seed) * tx;
        return a * (1f - ty) + b * ty;
    }

    /** Deterministic per-coordinate hash mapped to 0..1. */
    static float hash(int x, int y, int seed) {
        // Int overflow wraps in Java, which the mixing relies on. The low 16 bits give 65536 steps
        // over 0..1, both ends included.
        int h = x * 0x165667B1 + y * 0x27D4EB2F + seed * 0x55FDC780;
        h ^= h >>> 13;
        h *= 0x4BF19F61;
        h ^= h >>> 16;
        return (h & 0xFFFF) / 65535f;
    }

    static float clamp01(float value) {
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }

    static int pack(float r, float g, float b) {
        return 0xFF000000 | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(float value) {
        // Overshoots end at 255 and negatives at 0.
        int v = Math.round(value);
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
