/*
 * Turns a square ground texture, given as size*size packed RGB ints, into a worn copy for one of
 * several ground families. Each public entry point multiplies progress by strength into a wear
 * depth and returns an untouched copy when that depth is not positive. Most families then call
 * track to pick the pressed texels from a seed-driven rank, and rework those texels' luminance and
 * colour one at a time. Cobble, ice and end cut seams with fissure, and gravel and cobble can add
 * patches. The nether and end paths can also mark lit texels in a float array, which glowPicture
 * turns into a separate overlay.
 */
package com.pelnolor.client.texture;

/**
 * The floor families: worn textures for ground blocks.
 *
 * Sand and snow take pressed tracks that flatten and darken the surface. Gravel and
 * cobble darken in the gaps and joints between the stones, with patches of heavier wear.
 *
 * Ice clouds over and takes scratches, then cracks late in its wear; nether ground
 * blackens and is flecked with ash; end stone pales and is scuffed, then cracks.
 *
 * Everything here is deterministic in the seed: the same block wears the same way
 * every time it is drawn.
 */
public final class TailoredGround {

    /**
     * Holds only static methods and constants, so no instance is ever made.
     */
    private TailoredGround() {
    }

    /**
     * Scales the caller's coverage into the rank share that track presses fully: coverage 1 and
     * strength 1 claim the lowest 62% of texels.
     */
    static final float SAND_COVERAGE = 0.62f;
    /**
     * Darkening of a pressed texel's packed luminance: at a full track step lum2 is multiplied by
     * 1 - 0.24 = 0.76.
     */
    static final float SAND_FIRM = 0.24f;
    /**
     * Fraction of the gap between a texel's luminance and its neighbourhood's that a full track
     * step closes.
     */
    static final float SAND_PACK = 0.75f;
    /**
     * Share of the way a pressed texel's colour moves toward the shadow colour at a full track
     * step.
     */
    static final float SAND_DAMP = 0.45f;
    /**
     * Strength of the highlight on crest texels; with lip 1 and depth 0.5 the crest moves 0.30 of
     * the way to the highlight colour.
     */
    static final float SAND_PUSHED = 0.60f;

    /**
     * Reads source[i] for i below size*size, so the array must hold at least that many entries;
     * only the low 24 bits of each entry are read as red, green and blue.
     */
    public static int[] sand(final int[] source, final int size, final float coverage,
                             final float progress, final float strength, final int seed) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        // Depth is the clamped progress times the clamped strength: progress 0.5 and strength 0.8
        // give 0.4.
        final float depth = TailoredWear.clamp01(progress) * s;
        // With no wear the opaque copy is returned, so zero progress or zero strength skips every
        // costly step below.
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        // The damp under the surface, and the high grains that the last boot pushed aside.
        final float[] shadow = TailoredWear.toneColor(source, n, 0f, 0.25f);
        // Colour of the brightest tenth of the source, used as the target for the pushed-up crest
        // grains.
        final float[] high = TailoredWear.toneColor(source, n, 0.90f, 1.0f);
        // A plain channel mean, not weighted luminance; it is the divisor that rescales the shadow
        // colour to a texel's new brightness.
        final float shadowLum = (shadow[0] + shadow[1] + shadow[2]) / 3f;
        // A rim of 0.14 gives the track a soft edge: texels ranked just above the claimed share
        // get a partial press of at most 0.60.
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * SAND_COVERAGE * s, 0.14f, seed);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                // Channels are kept as floats so the later scaling and mixing steps round only
                // once, inside pack.
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                // A fully pressed texel at depth 0.5 has a track step of 0.5; a texel on the rim
                // with pressed 0.3 gets 0.15.
                final float trackStep = pressed[i] * depth;
                if (trackStep > 0f) {
                    // The footprint: the grains pack down to the level of the ground
                    // around, the print darkens, and the colour drains toward the damp.
                    final float ground = TailoredWear.neighbourhood(lum, size, x, y);
                    // Worked case: own 120, ground 100, step 0.5 gives 120 - 20 * 0.75 * 0.5 =
                    // 112.5, and the next line multiplies by 0.88 to give 99.
                    float lum2 = own + (ground - own) * SAND_PACK * trackStep;
                    lum2 *= 1f - SAND_FIRM * trackStep;
                    // Scaling every channel by lum2/own moves the texel to the new brightness
                    // while keeping its hue; a texel with own 0.5 or less has no usable ratio and
                    // is set to black.
                    final float keep = own > 0.5f ? lum2 / own : 0f;
                    rr *= keep;
                    gg *= keep;
                    bb *= keep;
                    // Rescales the shadow colour to lum2, so the pull below mostly changes hue
                    // rather than undoing the darkening.
                    final float toward = shadowLum > 0.5f ? lum2 / shadowLum : 0f;
                    final float pull = SAND_DAMP * trackStep;
                    rr += (shadow[0] * toward - rr) * pull;
                    gg += (shadow[1] * toward - gg) * pull;
                    bb += (shadow[2] * toward - bb) * pull;
                } else {
                    // The crest: grains a boot shoved up at its edge catch the light.
                    final float lip = beside(pressed, size, x, y);
                    // The hash test with a seed-derived salt keeps some border texels and skips
                    // others, and picks the same ones on every draw.
                    if (lip > 0f && TailoredWear.hash(x, y, 401 + seed * 31) < 0.65f) {
                        // Lift grows with both the neighbour's press and the wear depth, so
                        // rim-only neighbours (pressed at most 0.60) give a weaker crest.
                        final float lift = SAND_PUSHED * lip * depth;
                        rr += (high[0] - rr) * lift;
                        gg += (high[1] - gg) * lift;
                        bb += (high[2] - bb) * lift;
                    }
                }
                out[i] = TailoredWear.pack(rr, gg, bb);
            }
        }
        return out;
    }

    static final float EARLY_ROUGH = 0.35f;

    /** Raises small wear amounts so that light wear already shows its roughness. */
    static float rough(final float amount) {
        // A power of 0.35 raises small values a lot and large ones little: 0.1 becomes about
        // 0.447, 0.5 about 0.785, while 0 and 1 stay put.
        return (float) Math.pow(amount, 0.35f);
    }

    private static float grain(final int x, final int y, final int salt) {
        // A hash value h becomes 2h - 1, centring the noise on zero so grain can push brightness
        // either way.
        return TailoredWear.hash(x, y, salt) * 2f - 1f;
    }

    /**
     * Most of the remaining gap to full wear that a patch adds, before the press and depth
     * factors.
     */
    static final float PATCH_PULL = 0.4f;
    /**
     * Rank share covered by patches at zero depth.
     */
    static final float PATCH_START = 0.04f;
    /**
     * Extra rank share added per unit of depth, so depth 1 covers 0.50 of the texture.
     */
    static final float PATCH_GROWTH = 0.46f;
    /**
     * Width, in rank units, of the soft border between a patch and the rest.
     */
    static final float PATCH_EDGE = 0.06f;

    /** Blotches of heavier wear whose share of the texture grows with the depth. */
    static float[] patches(final int size, final float depth, final int seed) {
        final int n = size * size;
        final float[] field = new float[n];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Mixes a broad noise field with per-texel hash, so patches are large blotches
                // with ragged edges rather than smooth blobs.
                field[y * size + x] = TailoredWear.lowFrequency(x, y, size, 5, 571 + seed * 73) * 0.65f
                        + TailoredWear.hash(x, y, 577 + seed * 79) * 0.35f;
            }
        }
        // Working on rank fractions rather than raw noise makes the patched area depend only on
        // share, whatever range the noise takes.
        final float[] rank = TailoredWear.rankFraction(field);
        // Depth 0.5 gives a share of 0.04 + 0.23 = 0.27.
        final float share = PATCH_START + PATCH_GROWTH * depth;
        final float[] patch = new float[n];
        for (int i = 0; i < n; i++) {
            // With share 0.27 a texel ranked 0.25 gets (0.02)/0.06, about 0.33, one ranked 0.20 or
            // lower is fully patched, and any texel ranked above 0.27 gets no patch.
            patch[i] = TailoredWear.clamp01((share - rank[i]) / PATCH_EDGE);
        }
        return patch;
    }

    /**
     * Lifts the wear amount inside a patch toward 1; the lift fades as depth nears 1, when the
     * base amount is already high. An unpressed texel has amount 0 but still gets half the boost,
     * so patches reach beyond the track.
     */
    private static float patched(final float amount, final float[] patch, final int i,
                                 final float pressed, final float depth) {
        if (patch == null || patch[i] <= 0f) {
            return amount;
        }
        // Worked case: amount 0.3, patch 1, pressed 1, depth 0.3 gives 0.3 + 0.7 * 0.4 * 1 * 0.7 =
        // 0.496.
        return amount + (1f - amount) * PATCH_PULL * patch[i] * (0.5f + 0.5f * pressed) * (1f - depth);
    }

    /**
     * The same violet as the three channel constants below, 175, 0 and 221, packed into one int.
     */
    static final int END_CRACK_COLOR = 0xAF00DD;
    private static final float CRACK_RED = 175f;
    private static final float CRACK_GREEN = 0f;
    private static final float CRACK_BLUE = 221f;
    /**
     * Channel-mean brightness at which the crack colour, after the 0.55 factor, is painted at its
     * full value: a mean of 240 gives lit 132/132 = 1.
     */
    private static final float CRACK_LIGHT = 132f;

    /**
     * Builds a per-texel press value from the rank of each texel in the seed's wear order. Texels
     * ranked strictly below claimed get 1; those ranked above drop from 0.60 to 0 across a band of
     * width rim; a claimed share of zero or less presses nothing. With claimed 0.5 and rim 0.14,
     * rank 0.5 gets 0.60 and rank 0.57 gets 0.30.
     */
    static float[] track(final int[] source, final int size, final float claimed,
                         final float rim, final int seed) {
        final float[] rank = TailoredWear.rankFraction(WearCompositor.sourceWearOrder(source, size, seed));
        final float[] pressed = new float[rank.length];
        for (int i = 0; i < rank.length; i++) {
            final float v = rank[i];
            // Testing claimed before the rim formula keeps a zero share from leaving a partial
            // band at the lowest ranks.
            pressed[i] = v < claimed
                    ? 1f
                    : claimed <= 0f ? 0f
                    : TailoredWear.clamp01(1f - (v - claimed) / rim) * 0.60f;
        }
        return pressed;
    }

    /**
     * Average of the luma array, used as the bed tone that tracks flatten toward; an empty array
     * gives 0 rather than dividing by zero.
     */
    private static float mean(final float[] lum) {
        float sum = 0f;
        for (final float l : lum) {
            sum += l;
        }
        return lum.length == 0 ? 0f : sum / lum.length;
    }

    /**
     * Strongest press among the four edge neighbours, wrapped at the borders so a track leaving
     * one side of a tiling texture still raises crests on the other.
     */
    private static float beside(final float[] pressed, final int size, final int x, final int y) {
        return Math.max(Math.max(pressed[TailoredWear.wrap(x - 1, y, size)], pressed[TailoredWear.wrap(x + 1, y, size)]),
                Math.max(pressed[TailoredWear.wrap(x, y - 1, size)], pressed[TailoredWear.wrap(x, y + 1, size)]));
    }

    /**
     * Returns how much of a seam covers texel (x, y), averaged over the 64-wide seam field so the
     * seams sit in the same place at every texture size. A width of zero or less returns 0 at
     * once, which is how callers keep cracks closed before their start depth.
     */
    static float fissure(final int x, final int y, final int size, final int cells,
                         final int seed, final float width) {
        if (width <= 0f) {
            return 0f;
        }
        // The cracks belong to the stone, not to the texture that happens to draw it:
        // the same seams open at 16, 32 and 64. The field they are cut from is one
        // resolution for all of them, and only its sampling changes.
        final int field = 64;
        final float[] edge = TailoredWear.veins(cells, seed);
        // A 16-wide texture averages 4 by 4 field cells per texel, 32 averages 2 by 2, 64 reads
        // one; sizes above 64 still read one cell.
        final int samples = Math.max(1, field / size);
        // Bends the seams by a few field cells with broad noise: a noise value of 0.9 shifts by
        // round(0.4 * 5) = 2.
        final int warpX = Math.round((TailoredWear.lowFrequency(x, y, size, 2, seed + 157) - 0.5f) * 5f);
        final int warpY = Math.round((TailoredWear.lowFrequency(x, y, size, 2, seed + 173) - 0.5f) * 5f);
        // Maps the texel to the top-left field cell it covers: x 3 at size 16 lands on cell 12.
        final int fx = x * field / size;
        final int fy = y * field / size;
        float sum = 0f;
        for (int sy = 0; sy < samples; sy++) {
            // The double modulo keeps offsets in 0..63, since Java's % keeps the sign of a
            // negative left operand.
            final int py = ((fy + sy + warpY) % field + field) % field;
            for (int sx = 0; sx < samples; sx++) {
                final int px = ((fx + sx + warpX) % field + field) % field;
                sum += TailoredWear.lineAmount(edge[py * field + px], width);
            }
        }
        return sum / (samples * samples);
    }

    // Gravel: the gaps between the stones darken toward the soil, and as the wear grows
    // the gaps spread into neighbouring texels.
    static final float GRAVEL_COVERAGE = 0.74f;
    static final float GRAVEL_GAP = 0.64f;
    /**
     * Share of the middle 80% luminance spread that a texel must sit below its neighbourhood to
     * count as a full gap.
     */
    static final float GRAVEL_SPREAD = 0.26f;
    /**
     * Depth at which gaps start to spread into neighbouring texels.
     */
    static final float GRAVEL_PART = 0.15f;
    /**
     * Largest share of gap-adjacent texels that the spread can claim once parting is complete.
     */
    static final float GRAVEL_PARTED_SHARE = 0.65f;
    /**
     * Base darkening of every worn texel, gap or not.
     */
    static final float GRAVEL_GRIME = 0.30f;
    static final float GRAVEL_PATCHY = 0.55f;
    static final float GRAVEL_GRAIN = 0.16f;
    /**
     * Extra pull toward the soil colour added per unit of wear amount.
     */
    static final float GRAVEL_SOIL = 0.12f;

    /**
     * The public form always applies patches.
     */
    public static int[] gravel(final int[] source, final int size, final float coverage,
                               final float progress, final float strength, final int seed) {
        return gravel(source, size, coverage, progress, strength, seed, true);
    }

    /**
     * Patches are optional here; with patchy false the wear amount is only the press times the
     * depth.
     */
    static int[] gravel(final int[] source, final int size, final float coverage,
                        final float progress, final float strength, final int seed, final boolean patchy) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float depth = TailoredWear.clamp01(progress) * s;
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        // The soil under the stones, and how far a texel has to sit below its
        // neighbourhood to count as a gap between stones.
        final float[] deep = TailoredWear.toneColor(source, n, 0f, 0.10f);
        final float deepLum = (deep[0] + deep[1] + deep[2]) / 3f;
        // Worked case: a 90th percentile of 180 and a 10th of 60 give a span of 120 * 0.26 = 31.2;
        // the floor of 6 keeps a flat texture from treating every small dip as a full gap.
        final float span = Math.max(6f, (TailoredWear.quantile(lum, 0.90f) - TailoredWear.quantile(lum, 0.10f)) * GRAVEL_SPREAD);
        final float[] gap = new float[n];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                // Neighbourhood 100, own 80 and span 31.2 give a gap of about 0.64; texels
                // brighter than their surroundings give a negative value before clamping.
                gap[i] = TailoredWear.clamp01((TailoredWear.neighbourhood(lum, size, x, y) - lum[i]) / span);
            }
        }
        // Parting starts at depth 0.15 and completes at 1: depth 0.575 gives 0.425 / 0.85 = 0.5.
        final float parted = TailoredWear.clamp01((depth - GRAVEL_PART) / (1f - GRAVEL_PART));
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * GRAVEL_COVERAGE * s, 0.12f, seed);
        final float[] patch = patchy ? patches(size, depth, seed) : null;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                // Patches are applied on top of the track, so the amount can be positive even
                // where pressed is 0.
                final float amount = patched(pressed[i] * depth, patch, i, pressed[i], depth);
                // Unworn texels are still repacked, so every output texel goes through pack the
                // same way.
                if (amount <= 0f) {
                    out[i] = TailoredWear.pack(rr, gg, bb);
                } else {
                    float grind = gap[i];
                    // Only texels not already half a gap can take the spread; a stronger gap keeps
                    // its own value.
                    if (grind < 0.50f) {
                        float exposed = Math.max(Math.max(gap[TailoredWear.wrap(x - 1, y, size)],
                                gap[TailoredWear.wrap(x + 1, y, size)]), Math.max(gap[TailoredWear.wrap(x, y - 1, size)],
                                gap[TailoredWear.wrap(x, y + 1, size)]));
                        // Past a parting of 0.25, reached at depth 0.3625, diagonal neighbours
                        // also expose a texel, so gaps widen faster.
                        if (parted > 0.25f) {
                            exposed = Math.max(exposed, Math.max(Math.max(gap[TailoredWear.wrap(x - 1, y - 1, size)],
                                    gap[TailoredWear.wrap(x + 1, y + 1, size)]), Math.max(gap[TailoredWear.wrap(x + 1, y - 1, size)],
                                    gap[TailoredWear.wrap(x - 1, y + 1, size)])));
                        }
                        // Each exposed texel opens with a chance that grows with parting, using a
                        // fixed salt so the same texels open on every draw.
                        if (exposed >= 0.50f
                                && TailoredWear.hash(x, y, 419 + seed * 37) < GRAVEL_PARTED_SHARE * parted) {
                            // A newly opened texel becomes a gap of strength 0.8 times parting,
                            // below the 0.5-plus of a true gap until parting passes 0.625.
                            grind = Math.max(grind, 0.80f * parted);
                        }
                    }
                    // A worn texel is never brighter than the source, so the wear only
                    // darkens the face.
                    final float hit = rough(amount);
                    // Worked case: own 100, grind 0.5 and amount 0.5 give 100 * (1 - 0.16) = 84.
                    float lum2 = own * (1f - 0.64f * grind * amount);
                    final float mottle = TailoredWear.lowFrequency(x, y, size, 3, 541 + seed * 43);
                    // The mottle term is centred on zero, so broad noise darkens some areas and
                    // lightens others by up to 0.165 times the rough hit.
                    lum2 *= 1f - GRAVEL_GRIME * amount - 0.165f * (2f * mottle - 1f) * hit;
                    // Taking the minimum with own is what keeps the grain boost from ever lifting
                    // a texel above its source brightness.
                    lum2 = Math.min(own, lum2 * (1f + 0.16f * hit * grain(x, y, 523 + seed * 29)));
                    // Same hue-keeping rescale as in sand: a black source texel cannot be rescaled
                    // and stays black.
                    final float keep = own > 0.5f ? lum2 / own : 0f;
                    rr *= keep;
                    gg *= keep;
                    bb *= keep;
                    final float toward = deepLum > 0.5f ? lum2 / deepLum : 0f;
                    // A full gap at amount 0.5 pulls 0.60 * 0.5 + 0.06 = 0.36 toward the soil; a
                    // stone face at the same amount pulls 0.21.
                    final float dark = TailoredWear.clamp01((0.60f * grind + GRAVEL_GRIME * (1f - grind)) * amount
                            + GRAVEL_SOIL * amount);
                    rr += (deep[0] * toward - rr) * dark;
                    gg += (deep[1] * toward - gg) * dark;
                    bb += (deep[2] * toward - bb) * dark;
                    out[i] = TailoredWear.pack(rr, gg, bb);
                }
            }
        }
        return out;
    }

    // A worn pavement: the joints grind down and darken, and the stone faces are
    // flattened toward the tone of the stone around them, never toward the mortar.
    static final float COBBLE_COVERAGE = 0.80f;
    /**
     * How far the rough hit flattens a stone face toward the luminance of nearby stone.
     */
    static final float COBBLE_POLISH = 0.58f;
    /**
     * Overall darkening per unit of wear amount, on faces and joints alike.
     */
    static final float COBBLE_DULL = 0.30f;
    /**
     * Mean darkening of a full joint at a full hit; the mottle below varies it from half to one
     * and a half times this.
     */
    static final float COBBLE_GRIND = 0.64f;
    /**
     * Scales how strongly crack and hairline texels are pulled toward the deep colour.
     */
    static final float COBBLE_PATCHY = 0.50f;
    /**
     * Soil pull on a full joint per unit of wear amount.
     */
    static final float COBBLE_SOIL = 0.45f;
    static final float COBBLE_GRAIN = 0.14f;
    /**
     * Chance per unit of depth that a stone face texel is scuffed.
     */
    static final float COBBLE_SCUFF = 0.20f;
    static final float COBBLE_SCUFF_LIGHT = 0.76f;
    // Cracks open once the wear passes a start point and widen with it; fine cracks
    // join later.
    static final float COBBLE_CRACK_START = 0.25f;
    /**
     * The main crack texels lose up to 68% of their luminance, matching the factor used below.
     */
    static final float COBBLE_CRACK = 0.68f;
    static final float COBBLE_CRACK_GROW = 0.046f;
    /**
     * Depth at which the finer hairline cracks begin.
     */
    static final float COBBLE_FINE_START = 0.60f;
    static final float COBBLE_FINE = 0.60f;
    static final float COBBLE_FINE_GROW = 0.022f;

    public static int[] cobble(final int[] source, final int size, final float coverage,
                               final float progress, final float strength, final int seed) {
        return cobble(source, size, coverage, progress, strength, seed, true);
    }

    static int[] cobble(final int[] source, final int size, final float coverage,
                        final float progress, final float strength, final int seed, final boolean patchy) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float depth = TailoredWear.clamp01(progress) * s;
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        final float[] deep = TailoredWear.toneColor(source, n, 0f, 0.10f);
        final float deepLum = (deep[0] + deep[1] + deep[2]) / 3f;
        // Cracking ramps from 0 at depth 0.25 to 1 at depth 1; depth 0.625 gives 0.5 and a seam
        // width of 0.006 + 0.023 = 0.029.
        final float cracking = TailoredWear.clamp01((depth - COBBLE_CRACK_START) / (1f - COBBLE_CRACK_START));
        final float crack = cracking <= 0f ? 0f : 0.006f + 0.046f * cracking;
        // Hairlines wait for depth 0.6: depth 0.8 gives finer 0.5 and a width of 0.004 + 0.011 =
        // 0.015.
        final float finer = TailoredWear.clamp01((depth - COBBLE_FINE_START) / (1f - COBBLE_FINE_START));
        final float fine = finer <= 0f ? 0f : 0.004f + 0.022f * finer;
        final float scuff = COBBLE_SCUFF * depth;
        // Texels darker than the 40th percentile count as mortar, fully so at the 5th.
        final float mortar = TailoredWear.quantile(lum, 0.40f);
        final float min = TailoredWear.quantile(lum, 0.05f);
        final float[] joint = new float[n];
        for (int i = 0; i < n; i++) {
            // With mortar 90 and min 40, a texel at 65 is half joint; when the two quantiles are
            // within 0.5 there is no usable contrast and nothing is treated as joint.
            joint[i] = mortar - min <= 0.5f ? 0f : TailoredWear.clamp01((mortar - lum[i]) / (mortar - min));
        }
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * COBBLE_COVERAGE * s, 0.12f, seed);
        final float[] patch = patchy ? patches(size, depth, seed) : null;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                final float amount = patched(pressed[i] * depth, patch, i, pressed[i], depth);
                if (amount <= 0f) {
                    out[i] = TailoredWear.pack(rr, gg, bb);
                } else {
                    final float grout = joint[i];
                    final float face = 1f - grout;
                    float sum = 0f;
                    float weight = 0f;
                    // A 3 by 3 wrapped average of luminance weighted by how much each neighbour is
                    // stone, so mortar barely pulls the face tone down.
                    for (int oy = -1; oy <= 1; oy++) {
                        for (int ox = -1; ox <= 1; ox++) {
                            final int k = TailoredWear.wrap(x + ox, y + oy, size);
                            final float w = 1f - joint[k];
                            sum += lum[k] * w;
                            weight += w;
                        }
                    }
                    // When every neighbour is mortar the weights sum to almost nothing, so the
                    // texel's own luminance stands in.
                    final float course = weight <= 0.01f ? own : sum / weight;
                    final float hit = rough(amount);
                    // Scaled by face, so polish flattens stone and leaves joints, which are
                    // darkened separately below.
                    float lum2 = own + (course - own) * COBBLE_POLISH * face * hit;
                    lum2 *= 1f - COBBLE_DULL * amount;
                    // The joints grind down unevenly, following a broad noise field.
                    final float mottle = TailoredWear.lowFrequency(x, y, size, 3, 547 + seed * 47);
                    // A mottle of 0.5 gives the full 0.64; 0 gives 0.32 and 1 gives 0.96, so
                    // joints wear unevenly.
                    final float grind = COBBLE_GRIND * (0.5f + mottle);
                    lum2 *= 1f - grind * grout * hit;
                    // As in gravel, the minimum with own stops grain from brightening past the
                    // source.
                    lum2 = Math.min(own, lum2 * (1f + 0.14f * hit * grain(x, y, 529 + seed * 31)));
                    // Cracks are cut only into pressed texels and scale with the press, so they
                    // follow the track; main cracks use 3 cells and hairlines 6 cells, with
                    // different salts so the two sets never line up.
                    final float split = fissure(x, y, size, 3, 71 + seed * 37, crack) * cracking * pressed[i];
                    lum2 *= 1f - 0.68f * split;
                    final float hair = fissure(x, y, size, 6, 79 + seed * 37, fine) * finer * pressed[i];
                    lum2 *= 1f - 0.60f * hair;
                    // The stronger of the two cracks decides how much crack soil is added below.
                    final float scar = Math.max(split, hair);
                    // Scuffs on the stone faces; past half wear they also spread to the
                    // texel right of or below a scuffed one.
                    boolean marked = TailoredWear.hash(x, y, 487 + seed * 59) < scuff * face;
                    // The spread re-runs the neighbours' own hash tests with the same salt instead
                    // of reading their output, so the result does not depend on the order texels
                    // are visited.
                    if (!marked && depth > 0.5f && face > 0.5f) {
                        // Adding size - 1 before the modulo wraps x 0 to size - 1 without a
                        // negative value.
                        final int lx = (x + size - 1) % size;
                        final int uy = (y + size - 1) % size;
                        marked = TailoredWear.hash(lx, y, 487 + seed * 59) < scuff * (1f - joint[y * size + lx])
                                || TailoredWear.hash(x, uy, 487 + seed * 59) < scuff * (1f - joint[uy * size + x]);
                    }
                    if (marked) {
                        // A scuff takes away a flat 24% of the brightness.
                        lum2 *= 1f - 0.24f;
                    }
                    final float keep = own > 0.5f ? lum2 / own : 0f;
                    rr *= keep;
                    gg *= keep;
                    bb *= keep;
                    final float toward = deepLum > 0.5f ? lum2 / deepLum : 0f;
                    // Joints gather soil with wear, cracks gather it with their own strength; the
                    // sum can exceed 1 when both are strong.
                    final float soil = COBBLE_SOIL * grout * amount + COBBLE_PATCHY * scar;
                    rr += (deep[0] * toward - rr) * soil;
                    gg += (deep[1] * toward - gg) * soil;
                    bb += (deep[2] * toward - bb) * soil;
                    if (marked) {
                        // A scuff loses most of its colour.
                        final float wet = (rr + gg + bb) / 3f;
                        // Moves each channel 60% of the way to the channel mean, leaving the scuff
                        // a greyed version of its colour.
                        rr += (wet - rr) * 0.6f;
                        gg += (wet - gg) * 0.6f;
                        bb += (wet - bb) * 0.6f;
                    }
                    out[i] = TailoredWear.pack(rr, gg, bb);
                }
            }
        }
        return out;
    }

    /**
     * Laid snow: the track flattens toward the average tone, cools toward the shadow
     * colour and picks up dirt; fully pressed texels can catch a bright glint.
     */
    static final float SNOW_COVERAGE = 0.62f;
    /**
     * Share by which a full track step flattens a texel's luminance toward the bed mean.
     */
    static final float SNOW_PACK = 0.85f;
    /**
     * Darkening of a full track step after flattening.
     */
    static final float SNOW_SINK = 0.18f;
    /**
     * Share of the way a full track step moves toward the tinted shadow colour.
     */
    static final float SNOW_COOL = 0.70f;
    /**
     * Strength of a glint per unit of depth.
     */
    static final float SNOW_GLOSS = 0.55f;
    /**
     * Chance per unit of depth that a fully pressed texel glints.
     */
    static final float SNOW_SHINE = 0.16f;
    /**
     * Dirt strength per unit of track step, before the noise factor.
     */
    static final float SNOW_DIRT = 0.11f;

    public static int[] snow(final int[] source, final int size, final float coverage,
                             final float progress, final float strength, final int seed) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float depth = TailoredWear.clamp01(progress) * s;
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        // Bed is the mean luma of the whole texture, the tone pressed snow flattens toward.
        final float bed = mean(lum);
        final float[] cool = TailoredWear.toneColor(source, n, 0f, 0.25f);
        final float[] high = TailoredWear.toneColor(source, n, 0.90f, 1.0f);
        final float coolLum = (cool[0] + cool[1] + cool[2]) / 3f;
        final float[] tinted = new float[3];
        // Pushes each channel 1.5 times as far from the mean, so the shadow tint is stronger; the
        // mean itself is unchanged, so tintedLum equals coolLum.
        for (int c = 0; c < 3; c++) {
            tinted[c] = coolLum + (cool[c] - coolLum) * 1.5f;
        }
        final float tintedLum = (tinted[0] + tinted[1] + tinted[2]) / 3f;
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * SNOW_COVERAGE * s, 0.14f, seed);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                final float trackStep = pressed[i] * depth;
                if (trackStep <= 0f) {
                    out[i] = TailoredWear.pack(rr, gg, bb);
                    continue;
                }
                // Pressed snow flattens toward the average tone and sinks a little darker.
                final float lum2 = (bed + (own - bed) * (1f - SNOW_PACK * trackStep))
                        * (1f - SNOW_SINK * trackStep);
                final float keep = own > 0.5f ? lum2 / own : 0f;
                rr *= keep;
                gg *= keep;
                bb *= keep;
                // Rescales the tinted colour to the new brightness so cooling shifts hue more than
                // tone.
                final float toward = tintedLum > 0.5f ? lum2 / tintedLum : 0f;
                final float pull = SNOW_COOL * trackStep;
                rr += (tinted[0] * toward - rr) * pull;
                gg += (tinted[1] * toward - gg) * pull;
                bb += (tinted[2] * toward - bb) * pull;
                // Dirt carried in by feet greys and darkens the track.
                final float dirt = SNOW_DIRT * trackStep
                        * (TailoredWear.lowFrequency(x, y, size, 4, 491 + seed * 61) * 0.7f
                        + TailoredWear.hash(x, y, 499 + seed * 7) * 0.3f);
                final float grey = (rr + gg + bb) / 3f;
                // Greying runs at twice the dirt strength, then the next lines darken by the dirt
                // strength itself.
                rr += (grey - rr) * dirt * 2f;
                gg += (grey - gg) * dirt * 2f;
                bb += (grey - bb) * dirt * 2f;
                rr *= 1f - dirt;
                gg *= 1f - dirt;
                bb *= 1f - dirt;
                // Only texels pressed to 1 can glint, never rim texels, with a chance that rises
                // with depth.
                if (pressed[i] >= 1f && TailoredWear.hash(x, y, 433 + seed * 41) < SNOW_SHINE * depth) {
                    final float shine = SNOW_GLOSS * depth;
                    rr += (TailoredWear.lift(high[0]) - rr) * shine;
                    gg += (TailoredWear.lift(high[1]) - gg) * shine;
                    bb += (TailoredWear.lift(high[2]) - bb) * shine;
                }
                out[i] = TailoredWear.pack(rr, gg, bb);
            }
        }
        return out;
    }

    /**
     * Ice: it hazes over and takes scratches as it wears, and cracks only late in its
     * wear.
     */
    static final float ICE_HAZE = 0.50f;
    /**
     * Number of scratches fully drawn by the end of the wear.
     */
    static final int ICE_SCRATCHES = 26;
    /**
     * Strength of a full scratch inside the haze blend.
     */
    static final float ICE_SCRATCH = 0.70f;
    /**
     * Wear at which cracks begin.
     */
    static final float ICE_CRACK_START = 0.74f;
    static final float ICE_CRACK = 0.95f;
    /**
     * Cracks darken toward this share of the source colour.
     */
    static final float ICE_CRACK_DARK = 0.68f;

    /**
     * Ice has no coverage argument: haze and scratches can reach any texel, not only a track.
     */
    public static int[] ice(final int[] source, final int size, final float progress,
                            final float strength, final int seed) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float wear = TailoredWear.clamp01(progress) * s;
        if (wear <= 0f) {
            return out;
        }
        // Colour of the brightest 8% of texels, the base for the milky haze.
        final float[] bright = TailoredWear.toneColor(source, n, 0.92f, 1.0f);
        final float[] settled = new float[3];
        final float brightLum = (bright[0] + bright[1] + bright[2]) / 3f;
        for (int c = 0; c < 3; c++) {
            // Desaturates that bright colour 40% toward its own mean before lifting it.
            settled[c] = TailoredWear.lift(bright[c] + (brightLum - bright[c]) * 0.40f);
        }
        final float settledLum = (settled[0] + settled[1] + settled[2]) / 3f;
        final float[] lum = TailoredWear.lumas(source, n);
        // Cracking waits for wear 0.74: wear 0.87 gives 0.5 and a width of 0.008 + 0.017 = 0.025.
        final float cracking = TailoredWear.clamp01((wear - ICE_CRACK_START)
                / (1f - ICE_CRACK_START));
        final float crack = cracking <= 0f ? 0f : 0.008f + 0.034f * cracking;

        // Scratches are added one by one as the wear grows. Every mark keeps its place
        // and its heading as the wear grows, since each is derived from its index and
        // the seed alone.
        final float[] scratch = new float[n];
        // Scratch lengths scale with the texture: 1 at size 16, 2 at size 32.
        final float scale = size / 16f;
        final int[][] heading = {{1, 0}, {1, 1}, {2, 1}, {1, -1}, {2, -1}, {0, 1}};
        for (int k = 0; k < ICE_SCRATCHES; k++) {
            // Wear 0.5 gives 13.65: scratches 0 to 12 are full, scratch 13 is at 0.65 and scratch
            // 14 stops the loop; at wear 1 every one of the 26 is full.
            final float step = TailoredWear.clamp01(wear * ICE_SCRATCHES * 1.05f - k);
            if (step <= 0f) {
                // Later indices always have smaller steps, so stopping at the first empty one
                // skips no visible scratch.
                break;
            }
            final int sx = (int) (TailoredWear.hash(k, 1, 461 + seed * 43) * size);
            final int sy = (int) (TailoredWear.hash(k, 2, 461 + seed * 43) * size);
            // The seed's parity picks which four of the six headings are used.
            final int[] d = heading[(int) (TailoredWear.hash(k, 3, 467 + seed * 47) * 3.999f) + ((seed & 1) * 2)];
            // A hash of 0.5 at scale 1 gives a run of 5 texels; the floor of 2 keeps short
            // scratches visible.
            final int run = Math.max(2, Math.round((3f + TailoredWear.hash(k, 4, 461 + seed * 43) * 4f) * scale));
            // Each scratch keeps 75% to 100% of its step as its brightness.
            final float lift = step * (0.75f + 0.25f * TailoredWear.hash(k, 5, 461 + seed * 43));
            // Dividing by the larger component makes t advance one texel along the main axis:
            // heading {2, 1} at t 3 lands at (3, 2).
            final int span = Math.max(Math.abs(d[0]), Math.abs(d[1]));
            for (int t = 0; t < run; t++) {
                final int px = sx + Math.round((float) (t * d[0]) / span);
                final int py = sy + Math.round((float) (t * d[1]) / span);
                final int at = TailoredWear.wrap(px, py, size);
                // Where scratches cross, the stronger one wins rather than adding up.
                if (lift > scratch[at]) {
                    scratch[at] = lift;
                }
            }
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                // Only texels darker than the settled colour are hazed, so the brightest texels
                // are never dulled.
                if (lum[i] < settledLum) {
                    // The haze starts as isolated blots rather than a coat laid on all
                    // at once, and then runs together.
                    final float mote = TailoredWear.lowFrequency(x, y, size, 3, 449 + seed * 17) * 0.8f
                            + TailoredWear.hash(x, y, 457 + seed * 5) * 0.2f;
                    // A mote of 0.8 at wear 0.4 opens fully, while one of 0.3 stays closed;
                    // high-mote blots open first and the rest follow as wear grows.
                    final float opened = TailoredWear.clamp01((wear * 1.25f - (1f - mote)) / 0.30f);
                    // Part of the haze grows with wear everywhere, the larger part only where
                    // blots have opened.
                    final float coat = ICE_HAZE * (0.35f * wear + 0.65f * opened);
                    // Combines haze and scratch as 1 - (1 - a)(1 - b): coat 0.2 with a full
                    // scratch gives 1 - 0.8 * 0.3 = 0.76.
                    final float depth = 1f - (1f - coat) * (1f - ICE_SCRATCH * scratch[i]);
                    rr += (settled[0] - rr) * depth;
                    gg += (settled[1] - gg) * depth;
                    bb += (settled[2] - bb) * depth;
                }
                // Below the start the width is 0 and fissure returns 0; new cracks start at 40%
                // strength instead of fading in from nothing.
                final float mark = fissure(x, y, size, 3, 83 + seed * 41, crack) * Math.min(1f, 0.4f + cracking);
                if (mark > 0f) {
                    final float deep = ICE_CRACK * mark;
                    // Cracks darken toward the source colour, not the hazed one, so they show
                    // through the haze.
                    rr += (((px >>> 16) & 0xFF) * ICE_CRACK_DARK - rr) * deep;
                    gg += (((px >>> 8) & 0xFF) * ICE_CRACK_DARK - gg) * deep;
                    bb += ((px & 0xFF) * ICE_CRACK_DARK - bb) * deep;
                }
                out[i] = TailoredWear.pack(rr, gg, bb);
            }
        }
        return out;
    }

    /**
     * Nether ground: the rock blackens and greys where it is walked, and is flecked
     * with ash.
     */
    static final float NETHER_COVERAGE = 0.72f;
    /**
     * Darkening of a full track step after flattening.
     */
    static final float NETHER_CHAR = 0.45f;
    /**
     * Share by which a full track step flattens toward the bed mean.
     */
    static final float NETHER_FLAT = 0.55f;
    /**
     * Share by which a full track step greys the colour.
     */
    static final float NETHER_SOOT = 0.40f;
    /**
     * Chance per unit of depth that a fully pressed texel gets an ash fleck.
     */
    static final float NETHER_ASH = 0.07f;

    /** The light level the ash flecks are drawn with. */
    public static final int NETHER_GLOW_LEVEL = 5;

    public static int[] nether(final int[] source, final int size, final float coverage,
                               final float progress, final float strength, final int seed) {
        // Passing null as the flag array draws the worn texture without recording ash texels.
        return netherDraw(source, size, coverage, progress, strength, seed, null);
    }

    /**
     * Only the ash flecks of the worn picture, with every other texel transparent, so
     * that they can be drawn lit.
     */
    public static int[] netherGlow(final int[] source, final int size, final float coverage,
                                   final float progress, final float strength, final int seed) {
        // Starts all zero; netherDraw sets 1 only where it paints ash.
        final float[] lightwrought = new float[size * size];
        final int[] dull = netherDraw(source, size, coverage, progress, strength, seed, lightwrought);
        // At zero depth netherDraw returns before flagging anything, so the overlay is fully
        // transparent.
        return glowPicture(dull, lightwrought);
    }

    /**
     * Shared by the plain and glow paths so both see the same flecks for the same inputs;
     * lightwrought may be null, and when given it must hold at least size*size entries.
     */
    private static int[] netherDraw(final int[] source, final int size, final float coverage,
                                    final float progress, final float strength, final int seed,
                                    final float[] lightwrought) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float depth = TailoredWear.clamp01(progress) * s;
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        final float bed = mean(lum);
        final float[] deep = TailoredWear.toneColor(source, n, 0f, 0.10f);
        final float deepLum = (deep[0] + deep[1] + deep[2]) / 3f;
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * NETHER_COVERAGE * s, 0.14f, seed);
        // Ash is lighter than the mean: a bed of 60 gives 93, and the cap of 235 keeps bright
        // ground from turning ash white.
        final float ashTone = Math.min(235f, bed * 1.35f + 12f);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                final float trackStep = pressed[i] * depth;
                if (trackStep <= 0f) {
                    out[i] = TailoredWear.pack(rr, gg, bb);
                    continue;
                }
                final float lum2 = (bed + (own - bed) * (1f - NETHER_FLAT * trackStep))
                        * (1f - NETHER_CHAR * trackStep);
                final float keep = own > 0.5f ? lum2 / own : 0f;
                rr *= keep;
                gg *= keep;
                bb *= keep;
                final float toward = deepLum > 0.5f ? lum2 / deepLum : 0f;
                final float pull = 0.50f * trackStep;
                rr += (deep[0] * toward - rr) * pull;
                gg += (deep[1] * toward - gg) * pull;
                bb += (deep[2] * toward - bb) * pull;
                final float grey = (rr + gg + bb) / 3f;
                final float sooted = NETHER_SOOT * trackStep;
                rr += (grey - rr) * sooted;
                gg += (grey - gg) * sooted;
                bb += (grey - bb) * sooted;
                // Only fully pressed texels can fleck, with a chance that rises with depth.
                if (pressed[i] >= 1f && TailoredWear.hash(x, y, 479 + seed * 53) < NETHER_ASH * depth) {
                    final float flake = 0.70f * depth;
                    if (lightwrought != null) {
                        // The flag is set here, and glowPicture later keeps the final colour this
                        // texel ends up with.
                        lightwrought[i] = 1f;
                    }
                    rr += (ashTone - rr) * flake;
                    gg += (ashTone - gg) * flake;
                    bb += (ashTone - bb) * flake;
                }
                out[i] = TailoredWear.pack(rr, gg, bb);
            }
        }
        return out;
    }

    /** Packs the level as both the sky light and the block light of a light word. */
    public static int glowLight(final int blockLevel) {
        // Level 5 puts 5 at bit 20 and at bit 4, giving 0x500050.
        return (blockLevel << 20) | (blockLevel << 4);
    }

    /**
     * Keeps only the self-luminous texels of a worn picture, and clears the rest to
     * transparent. A kept texel is the worn value itself, never brightened.
     */
    private static int[] glowPicture(final int[] modified, final float[] lightwrought) {
        final int[] pic = new int[modified.length];
        for (int i = 0; i < pic.length; i++) {
            // A zero int is transparent black, so every unflagged texel vanishes from the overlay.
            pic[i] = lightwrought[i] > 0f ? modified[i] : 0;
        }
        return pic;
    }

    /**
     * End stone: the track flattens, loses its colour and pales, grit scuffs it, and
     * later in the wear violet cracks open.
     */
    static final float END_COVERAGE = 0.70f;
    /**
     * Share of the way a full track step moves toward the pale colour, before the uneven factor.
     */
    static final float END_BLEACH = 0.50f;
    /**
     * Share by which a full track step greys the colour.
     */
    static final float END_DRAIN = 0.60f;
    /**
     * Share by which a full track step flattens toward the bed mean; unlike the other families
     * there is no darkening factor.
     */
    static final float END_POLISH = 0.65f;
    /**
     * Range of the uneven factor: broad noise of 0 scales the bleach by 0.6, noise of 1 by 1.
     */
    static final float END_UNEVEN = 0.40f;
    /**
     * Grit chance per unit of depth, applied to any pressed texel.
     */
    static final float END_GRIT = 0.16f;
    /**
     * Depth at which the violet cracks start.
     */
    static final float END_CRACK_START = 0.30f;
    static final float END_CRACK = 0.45f;

    public static int[] end(final int[] source, final int size, final float coverage,
                            final float progress, final float strength, final int seed) {
        return endDraw(source, size, coverage, progress, strength, seed, null);
    }

    /**
     * Only the violet crack texels of the worn picture, with every other texel
     * transparent, so that they can be drawn lit.
     */
    public static int[] endGlow(final int[] source, final int size, final float coverage,
                                final float progress, final float strength, final int seed) {
        final float[] lightwrought = new float[size * size];
        final int[] dull = endDraw(source, size, coverage, progress, strength, seed, lightwrought);
        return glowPicture(dull, lightwrought);
    }

    /** The light a broken end stone keeps on the texels the crack lit. */
    public static final int END_GLOW_LEVEL = 9;

    /** Only where the crack line has opened past this is it lit. */
    static final float END_GLOW_MIN = 0.30f;

    /**
     * Shared by end and endGlow so the lit texels match the painted cracks; lightwrought may be
     * null, and when given it needs at least size*size entries.
     */
    private static int[] endDraw(final int[] source, final int size, final float coverage,
                                 final float progress, final float strength, final int seed,
                                 final float[] lightwrought) {
        final int n = size * size;
        final int[] out = TailoredWear.opaqueCopy(source, n);
        final float s = TailoredWear.clamp01(strength);
        final float depth = TailoredWear.clamp01(progress) * s;
        if (depth <= 0f) {
            return out;
        }
        final float[] lum = TailoredWear.lumas(source, n);
        final float bed = mean(lum);
        final float[] polish = TailoredWear.toneColor(source, n, 0.90f, 1.0f);
        final float[] pale = new float[3];
        final float polishLum = (polish[0] + polish[1] + polish[2]) / 3f;
        for (int c = 0; c < 3; c++) {
            // The pale colour is the brightest tenth desaturated halfway toward its mean, then
            // lifted.
            pale[c] = TailoredWear.lift(polish[c] + (polishLum - polish[c]) * 0.50f);
        }
        // Colour of the darkest 15%, used for grit scuffs.
        final float[] deep = TailoredWear.toneColor(source, n, 0f, 0.15f);
        final float deepLum = (deep[0] + deep[1] + deep[2]) / 3f;
        final float[] pressed = track(source, size, TailoredWear.clamp01(coverage)
                * END_COVERAGE * s, 0.14f, seed);
        // Fracturing waits for depth 0.3: depth 0.65 gives 0.5 and a width of 0.006 + 0.011 =
        // 0.017.
        final float fracturing = TailoredWear.clamp01((depth - END_CRACK_START)
                / (1f - END_CRACK_START));
        final float breadth = fracturing <= 0f ? 0f : 0.006f + 0.022f * fracturing;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                final int i = y * size + x;
                final int px = source[i];
                float rr = (px >>> 16) & 0xFF;
                float gg = (px >>> 8) & 0xFF;
                float bb = px & 0xFF;
                final float own = lum[i];
                final float trackStep = pressed[i] * depth;
                if (trackStep <= 0f) {
                    out[i] = TailoredWear.pack(rr, gg, bb);
                    continue;
                }
                // Flattens toward the bed only; the paling comes later from the pale colour.
                final float lum2 = bed + (own - bed) * (1f - END_POLISH * trackStep);
                final float keep = own > 0.5f ? lum2 / own : 0f;
                rr *= keep;
                gg *= keep;
                bb *= keep;
                final float grey = (rr + gg + bb) / 3f;
                final float drained = END_DRAIN * trackStep;
                rr += (grey - rr) * drained;
                gg += (grey - gg) * drained;
                bb += (grey - bb) * drained;
                // Uneven scouring: a broad field of paler stone, not a single flat tone.
                final float uneven = TailoredWear.lowFrequency(x, y, size, 4, 509 + seed * 71);
                final float polished = END_BLEACH * trackStep * (1f - END_UNEVEN + END_UNEVEN * uneven);
                rr += (pale[0] - rr) * polished;
                gg += (pale[1] - gg) * polished;
                bb += (pale[2] - bb) * polished;
                if (TailoredWear.hash(x, y, 503 + seed * 67) < END_GRIT * depth) {
                    // The target colour is deep half-desaturated, scaled so its mean is 70% of the
                    // texel's current mean.
                    final float scuff = deepLum > 0.5f ? (rr + gg + bb) / 3f * 0.70f / deepLum : 0f;
                    // Grit tests depth, not the track step, so rim texels are scuffed as often as
                    // the centre.
                    final float knock = 0.80f * depth;
                    rr += ((deep[0] + deepLum) * 0.5f * scuff - rr) * knock;
                    gg += ((deep[1] + deepLum) * 0.5f * scuff - gg) * knock;
                    bb += ((deep[2] + deepLum) * 0.5f * scuff - bb) * knock;
                }
                // The crack is painted in violet, scaled to the brightness of the stone
                // around it rather than simply darkening the surface.
                final float crack = fissure(x, y, size, 4, 89 + seed * 43, breadth)
                        * fracturing * pressed[i];
                if (crack > 0f) {
                    // A channel mean of 120 gives lit 0.5, so the crack is painted at half the
                    // violet.
                    final float lit = (rr + gg + bb) / 3f * 0.55f / CRACK_LIGHT;
                    float paint = crack;
                    // Only stronger crack texels are flagged, so faint crack edges are painted but
                    // not lit.
                    if (lightwrought != null && paint >= END_GLOW_MIN) {
                        lightwrought[i] = 1f;
                    }
                    rr += (CRACK_RED * lit - rr) * paint;
                    gg += (CRACK_GREEN * lit - gg) * paint;
                    bb += (CRACK_BLUE * lit - bb) * paint;
                }
                out[i] = TailoredWear.pack(rr, gg, bb);
            }
        }
        return out;
    }
}
