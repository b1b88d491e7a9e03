package com.pelnolor.util;

/**
 * The arithmetic of a detonation's tool wear: the blast taxes tools at its centre, and the toll falls away
 * toward its rim.
 *
 * <ol>
 *   <li><em>Centre toll.</em> The centre scales on {@code strength * radius / reference}.</li>
 *   <li><em>Affordable reach.</em> Reach is capped so that {@code reach^3 <= 3 * positions / (4 * pi)}, the
 *       radius of a sphere holding {@code positions} blocks.</li>
 *   <li><em>The band.</em> Every damaged tool gets its toll times a factor spread across
 *       {@code 1 +/- RAGGED}.</li>
 * </ol>
 */
public final class BlastWear {

    /** The band every tool's toll falls in: {@code centre * (1 +/- RAGGED)}. */
    public static final float RAGGED = 0.5F;

    /** The fall of the toll with distance, as a power of the remaining fraction of reach. */
    public static final double FALL = 0.7D;

    private BlastWear() {}

    /**
     * The reach the blast can afford: the radius grown by the reach setting, capped at the static limit and
     * at the radius whose sphere holds {@code maxPositions} blocks.
     */
    public static float reach(float baseRadius, float reachSetting, float staticLimit,
                              int maxPositions) {
        // The negated test also turns a NaN radius into zero reach.
        if (!(baseRadius > 0.0F)) return 0.0F;
        // A negative reach setting never shrinks the blast below its base radius.
        float past = reachSetting > 0.0F ? reachSetting : 0.0F;
        float reach = baseRadius + baseRadius * past;
        if (reach > staticLimit) reach = staticLimit;
        // Solving 4/3 * pi * r^3 = positions for r, 1000 positions afford about 6.2 blocks.
        double afford = Math.cbrt((3.0D * (double) maxPositions) / (4.0D * Math.PI));
        if (reach > afford) reach = (float) afford;
        // A negative limit or position count can push reach below zero, so it is floored here.
        return reach > 0.0F ? reach : 0.0F;
    }

    /** The centre toll: the strength scaled by the radius relative to the reference radius. */
    public static float centre(float reachRadius, float strength, float referenceRadius) {
        if (!(reachRadius > 0.0F) || !(referenceRadius > 0.0F) || !(strength > 0.0F)) return 0.0F;
        // For example, strength 10 at reach 6 with reference radius 3 gives a toll of 20.
        return strength * (reachRadius / referenceRadius);
    }

    /** The falloff: nothing past the rim, everything at the epicentre. */
    public static float share(double distance, float reach) {
        if (!(reach > 0.0F) || distance >= reach) return 0.0F;
        if (distance <= 0.0D) return 1.0F;
        // Halfway out, 0.5^0.7 leaves about 0.62 of the toll.
        return (float) Math.pow(1.0D - (distance / reach), FALL);
    }

    /**
     * The per-block factor for a roll in {@code [0, 1]} (clamped; NaN counts as the middle). Returns a
     * factor in {@code [1 - RAGGED, 1 + RAGGED]}.
     */
    public static float ragged(float roll) {
        float r = roll < 0.0F ? 0.0F : (roll > 1.0F ? 1.0F : roll);
        // NaN fails both clamp comparisons and slips through them, so it is caught here.
        if (r != r) r = 0.5F;
        return 1.0F + RAGGED * ((2.0F * r) - 1.0F);
    }

    /** The durability a tool takes: the centre toll, scaled by the falloff, rolled through the band. */
    public static float amount(float centre, double distance, float reach, float roll) {
        float share = share(distance, reach);
        if (share <= 0.0F || !(centre > 0.0F)) return 0.0F;
        return centre * share * ragged(roll);
    }

}
