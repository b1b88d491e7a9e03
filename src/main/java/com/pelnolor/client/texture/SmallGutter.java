package com.pelnolor.client.texture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The arithmetic behind the Small Gutter option: which gutters are tried, how many pixels an atlas owes, whether they
 * fit, and which plan is taken. Every gutter is listed widest first, so a narrower one is only reached when the wider
 * one does not fit.
 */
public final class SmallGutter {

    private SmallGutter() {
    }

    /* The two named readings of the smallGutter option. AUTO takes the widest gutter that fits, and AT_LEAST_TWO
    refuses to go below FLOOR unless nothing at or above it fits. */

    public static final int AUTO = -1;
    public static final int AT_LEAST_TWO = -2;
    /** The narrowest gutter AT_LEAST_TWO accepts. */
    public static final int FLOOR = 2;

    /** The settings in config order: the two named ones, then the fixed gutters. */
    public static final String[] SETTINGS = {"auto", "atLeast2", "1", "2", "4", "8", "16"};

    /**
     * Translate a config word to the gutter it asks for.
     *
     * @return {@link #AUTO} for null or anything that is not a number, {@link #AT_LEAST_TWO} for its word, otherwise
     *         the number clamped to 0..16
     */
    public static int fixedGutter(String setting) {
        if (setting == null) {
            return AUTO;
        }
        // Only "atLeast2" is matched as a word, and case matters. "auto" and every other word
        // reach AUTO through the failed parse below.
        if (SETTINGS[1].equals(setting.trim())) {
            return AT_LEAST_TWO;
        }
        try {
            // A number is clamped, so "32" gives 16 and "-1" gives 0. No number can come out as
            // AUTO or AT_LEAST_TWO.
            return Math.max(0, Math.min(16, Integer.parseInt(setting.trim())));
        } catch (NumberFormatException notANumber) {
            return AUTO;
        }
    }

    /* The narrower gutters tried after the widest one, widest first. */

    private static final int[] SMALLER = {8, 4, 2, 1, 0};

    /** The fullest a square may be packed when no fill per mille is given, in tenths. */
    static final int FILL_TENTHS = 9;

    /** The fullest a square may be packed, in thousandths. */
    public static final int STB_FILL_PER_MILLE = 900;
    public static final int VANILLA_FILL_PER_MILLE = 450;

    /**
     * The fill a setting asks for, with a non-positive value falling back to {@link #STB_FILL_PER_MILLE}.
     */
    public static int fillPerMille(int fillPerMille) {
        return fillPerMille > 0 ? fillPerMille : STB_FILL_PER_MILLE;
    }

    /** The gutters in the order they are tried: the Angelica gutter, or a fixed setting capped by it, then every
     * narrower one. A non-positive Angelica gutter leaves only zero. */
    public static int[] candidates(int angelicaGutter, int fixed) {
        if (angelicaGutter <= 0) {
            return new int[] {0};
        }
        // Both named settings start from the full Angelica gutter. Under a gutter of 8, a fixed 4
        // starts at 4, and under a gutter of 4, a fixed 16 also starts at 4.
        int widest = fixed == AUTO || fixed == AT_LEAST_TWO ? angelicaGutter : Math.max(0, Math.min(angelicaGutter, fixed));
        int[] out = new int[SMALLER.length + 1];
        int n = 0;
        out[n++] = widest;
        // Only strictly narrower widths follow, so a gutter of 8 gives {8, 4, 2, 1, 0} and 3 gives
        // {3, 2, 1, 0}. The list always ends at 0 and holds at most six entries.
        for (int gradCap : SMALLER) {
            if (gradCap < widest) {
                out[n++] = gradCap;
            }
        }
        return Arrays.copyOf(out, n);
    }

    /** The index of the narrowest gutter a setting accepts among the {@link #candidates}: the last one for AUTO, the
     * first for a fixed number, and the last one of at least {@link #FLOOR} for AT_LEAST_TWO. */
    public static int floorIndex(int[] gradCaps, int fixed) {
        // The last candidate is always the zero gutter.
        int strip = gradCaps.length - 1;
        if (fixed == AUTO) {
            return strip;
        }
        if (fixed != AT_LEAST_TWO) {
            return 0;
        }
        // Candidates run widest first, so the last index at or above FLOOR is the narrowest such
        // gutter: index 2 in {8, 4, 2, 1, 0}. With {1, 0} none qualifies, and the floor drops to
        // the last index.
        int least = -1;
        for (int i = 0; i < gradCaps.length; i++) {
            if (gradCaps[i] >= FLOOR) {
                least = i;
            }
        }
        return least < 0 ? strip : least;
    }

    /** Whether the chosen gutter is narrower than the floor the setting asked for. */
    public static boolean fellBack(int tried, int floor) {
        // Both are taken as indices into the candidates, where a higher index is a narrower
        // gutter.
        return tried > floor;
    }

    /** The power-of-two side of the smallest square that holds the given pixels. */
    public static long predictedSide(long pinned) {
        // Zero or a negative count is treated as one pixel, giving a side of 1.
        long pixels = Math.max(1, pinned);
        long side = (long) Math.ceil(Math.sqrt(pixels));
        // Steps past a side that the floating square root left too short for large counts.
        while (side * side < pinned) {
            side++;
        }
        // Rounds up to a power of two: 1000 pixels need a side of 32 and so 32, while 1025 need 33
        // and so 64.
        long power = 1;
        while (power < side) {
            power <<= 1;
        }
        return power;
    }

    /**
     * The pixels an atlas owes, with every set and fallback pixel repeated for every rotation.
     */
    public static long ownPixels(long setPixels, long fallbackPixels, long fringePixels, long sidePixels,
            int gradations, int rotations) {
        // The one-off parts are zero, so every set and fallback pixel repeats per rotation.
        return ownPixels(setPixels, 0L, fallbackPixels, 0L, fringePixels, sidePixels, gradations, rotations);
    }

    /**
     * The pixels an atlas owes. The parts of the set and the fallback that are drawn only once are paid once per
     * gradation, the rest and the fringe once per rotation of each gradation, and the side pixels once.
     */
    public static long ownPixels(long setPixels, long setOnePixels, long fallbackPixels, long fallbackOnePixels,
            long fringePixels, long sidePixels, int gradations, int rotations) {
        // The one-off parts are clamped into 0 and their whole. Negative gradations or rotations
        // count as zero.
        long setOne = Math.max(0, Math.min(setPixels, setOnePixels));
        long fallbackOne = Math.max(0, Math.min(fallbackPixels, fallbackOnePixels));
        long everyTurn = (setPixels - setOne) + (fallbackPixels - fallbackOne) + fringePixels;
        // Set 100 (40 once), fallback 50, fringe 10, side 5, 2 gradations, 4 rotations: (120 * 4 +
        // 40) * 2 + 5 = 1045.
        return (everyTurn * Math.max(0, rotations) + setOne + fallbackOne) * Math.max(0, gradations) + sidePixels;
    }

    /**
     * Whether {@code pixels} fill a {@code side} square to no more than the given fill in thousandths. A non-positive
     * fill falls back to {@link #FILL_TENTHS}.
     */
    public static boolean fits(long pixels, int side, int fillPerMille) {
        if (fillPerMille <= 0) {
            return fits(pixels, side);
        }
        // Long arithmetic keeps a 16384 side from overflowing. At side 64 and 900 per mille, up to
        // 3686 pixels fit.
        return pixels * 1000L <= (long) side * side * fillPerMille;
    }

    public static boolean fits(long pixels, int side) {
        // Nine tenths, the same as 900 per mille.
        return pixels * 10L <= (long) side * side * FILL_TENTHS;
    }

    /**
     * Pick the plan to build, with {@code plans} and {@code pixels} running widest gutter first.
     *
     * <p>When the floor plan keeps every face and fits, the widest plan above it that keeps as much and fits is taken,
     * or the floor itself. Otherwise the first plan below the floor that keeps every face and fits is taken, and the
     * narrowest plan when none does.</p>
     */
    public static int choose(AtlasPlan[] plans, long[] pixels, int target) {
        return choose(plans, pixels, target, 0);
    }

    /** As above, packed to the given fill rather than {@link #FILL_TENTHS}. */
    public static int choose(AtlasPlan[] plans, long[] pixels, int target, int fillPerMille) {
        // The floor defaults to the last plan, so the widest plan that keeps as much as the
        // narrowest and fits is taken.
        return choose(plans, pixels, target, fillPerMille, plans.length - 1);
    }

    public static int choose(AtlasPlan[] plans, long[] pixels, int target, int fillPerMille, int floorIndex) {
        int strip = plans.length - 1;
        // An out-of-range floor is clamped onto the plans. pixels must run parallel to plans and
        // be at least as long.
        int floor = Math.max(0, Math.min(strip, floorIndex));
        // The narrowest plan always counts as keeping, even when it does not fit.
        boolean floorKeeps = floor == strip || (keepsEveryFace(plans[floor], plans[strip]) && fits(pixels[floor], target, fillPerMille));
        if (floorKeeps) {
            // Searching from index 0 makes the first match the widest gutter.
            for (int i = 0; i < floor; i++) {
                if (keepsAsMuch(plans[i], plans[floor]) && fits(pixels[i], target, fillPerMille)) {
                    return i;
                }
            }
            return floor;
        }
        // The narrowest plan is left out here because it is returned below anyway.
        for (int i = floor + 1; i < strip; i++) {
            if (keepsEveryFace(plans[i], plans[strip]) && fits(pixels[i], target, fillPerMille)) {
                return i;
            }
        }
        return Math.max(0, strip);
    }

    /** Whether a plan keeps at least as many surface sets as the other one. */
    public static boolean keepsEveryFace(AtlasPlan plan, AtlasPlan wide) {
        if (plan == null) {
            return false;
        }
        // A missing comparison plan accepts any present plan.
        return wide == null || plan.surfaceSetsKept >= wide.surfaceSetsKept;
    }

    /**
     * Whether a plan keeps at least as many gradations, rotations and surface sets as the other one.
     */
    public static boolean keepsAsMuch(AtlasPlan plan, AtlasPlan wide) {
        if (plan == null) {
            return false;
        }
        if (wide == null) {
            return true;
        }
        return plan.gradations >= wide.gradations && plan.wish.rotations >= wide.wish.rotations
                && plan.surfaceSetsKept >= wide.surfaceSetsKept;
    }

    /** Whether every request survived in full: the gradations, rotations and surface ceiling asked for, and every
     * surface set considered. */
    public static boolean keepsEverything(AtlasPlan plan, int wantGradations, int wantRotations, int wantCeilEdge) {
        // Every considered surface set must be kept, not just as many as in another plan.
        return plan != null && plan.gradations >= wantGradations && plan.wish.rotations >= wantRotations
                && plan.surfaceSetsKept == plan.surfaceSetsConsidered
                && plan.wish.surfaceCeiling >= wantCeilEdge;
    }

    /**
     * The atlas edge aimed for: the hardware limit capped at 16384, or 8192 when the limit is not a real reading.
     */
    public static int target(int glMaximum) {
        // A reading of 32768 gives 16384, and 0 or a negative gives 8192.
        return glMaximum <= 0 ? 8192 : Math.min(glMaximum, 16384);
    }

    /** The gutter actually used: the asked one capped by the Angelica gutter, or none when Angelica has none. */
    public static int ownGutter(int trmtGradCap, int sharedGradCap) {
        // A non-positive first argument gives no gutter whatever the second is. A negative second
        // argument also gives 0.
        if (trmtGradCap <= 0) {
            return 0;
        }
        return Math.max(0, Math.min(trmtGradCap, sharedGradCap));
    }

    /** The pixels a holder takes: its edge rounded for the mipmap levels, plus the gutter on both sides, squared. */
    public static long holderPixels(int side, int mipLevel, int gradCap) {
        // The edge is at least 1 and the gutter at least 0. A rounded edge of 16 with a gutter of
        // 2 is 20 wide, or 400 pixels.
        long width = AtlasPlan.mipmapDimension(Math.max(1, side), mipLevel) + 2L * Math.max(0, gradCap);
        return width * width;
    }

    /** The pixels counted in cells of 16 by 16, rounded up. */
    public static long slots(long pixels) {
        long cell = 0x10L * 0x10L;
        // Each cell is 256 pixels, so 257 pixels take 2 slots and zero or negative take none.
        return (Math.max(0, pixels) + cell - 1) / cell;
    }

    /** How many mip levels a holder edge stays aligned for: its trailing zero bits, or none for a non-positive edge. */
    public static int alignedLevels(int holder) {
        // An edge of 48 stays aligned for 4 levels. The guard matters because 0 has 32 trailing
        // zeros.
        return holder <= 0 ? 0 : Integer.numberOfTrailingZeros(holder);
    }

    /** For each picture, the index of the first eligible picture with the same size and pixels, or its own index when
     * it is the first or not eligible. */
    public static int[] canonical(int[][] pictures, int[] wide, int[] high, boolean[] eligible) {
        int[] canonical = new int[pictures.length];
        Map<Key, Integer> first = new HashMap<>();
        for (int i = 0; i < pictures.length; i++) {
            canonical[i] = i;
            // The arrays run parallel to pictures. Ineligible and null pictures keep their own
            // index and are never matched by later ones.
            if (!eligible[i] || pictures[i] == null) {
                continue;
            }
            // The key holds the pixel array itself and hashes it once, so a keyed array must not
            // change while the map is in use.
            Key key = new Key(pictures[i], wide[i], high[i]);
            Integer seen = first.get(key);
            // The first eligible picture of a kind wins. A canonical index is therefore never
            // above its own and always points at a picture that maps to itself.
            if (seen == null) {
                first.put(key, i);
            } else {
                canonical[i] = seen;
            }
        }
        return canonical;
    }

    /** How many pictures stand in for an earlier one. */
    public static int shared(int[] canonical) {
        // Each picture pointing elsewhere counts, so three copies of one picture count 2.
        int shared = 0;
        for (int i = 0; i < canonical.length; i++) {
            if (canonical[i] != i) {
                shared++;
            }
        }
        return shared;
    }

    private static final class Key {
        final int[] pixels;
        final int wide;
        final int high;
        final int hash;

        Key(int[] pixels, int wide, int high) {
            this.pixels = pixels;
            this.wide = wide;
            this.high = high;
            // Sizes are part of the key, so the same pixels at 4 by 2 and at 2 by 4 stay apart.
            int h = Arrays.hashCode(pixels);
            h = 31 * h + wide;
            h = 31 * h + high;
            this.hash = h;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Key k)) {
                return false;
            }
            // The stored hashes reject most mismatches before the full pixel comparison.
            return wide == k.wide && high == k.high && hash == k.hash
                    && Arrays.equals(pixels, k.pixels);
        }
    }
}
