package com.pelnolor.original;

/** Wear amounts that follow the original mod: what a step leaves underfoot, ahead and aside. */
public final class FaithfulWear {
    public static final float AHEAD = 0.2F;
    public static final float ASIDE = 0.5F;

    /** What is causing the wear. */
    public enum Mover { PLAYER, LEASHED, LOOSE }

    private FaithfulWear() { }

    /** The wear left underfoot: a player's own, scaled when riding; a leashed mob's scaled from the player's. */
    public static float underfoot(Mover m, boolean riding, double playerTread, double rideMultiplier, double leashFactor) {
        // Riding multiplies the player's tread. Loose movers leave nothing.
        if (m == Mover.PLAYER) return (float) (riding ? playerTread * rideMultiplier : playerTread);
        if (m == Mover.LEASHED) return (float) (playerTread * leashFactor);
        return 0f;
    }

    /** The wear spread ahead and aside of the step; only players spread it. */
    public static float ahead(Mover m, float underfoot) { return spreads(m) ? underfoot * 0.2f : 0f; }
    public static float aside(Mover m, float underfoot) { return spreads(m) ? underfoot * 0.5f : 0f; }

    /** Whether this mover spreads wear beyond the block underfoot. */
    public static boolean spreads(Mover m) { return m == Mover.PLAYER; }
}
