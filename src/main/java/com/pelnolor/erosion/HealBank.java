package com.pelnolor.erosion;

/**
 * The healing bank: how many seconds of healing a balance of days can pay for.
 */
public final class HealBank {

    /** Seconds in a Minecraft day. */
    public static final int SECONDS_PER_DAY = 20 * 60;

    /** A hair of rounding slack, far inside any interval worth counting. */
    static final double TOLERANCE_SECONDS = 1.0e-3;

    private HealBank() {
    }

    /**
     * Whether a bank with {@code daysLeft} days in it can pay {@code cost} days
     * without falling short, tolerance included.
     */
    public static boolean affords(double daysLeft, double cost) {
        // The tolerance is in seconds, so it is divided into days: 1e-3 / 1200 is about 8.3e-7
        // days of slack.
        return !(daysLeft < cost - TOLERANCE_SECONDS / SECONDS_PER_DAY);
    }

    /**
     * The seconds a bank of {@code daysLeft} days may pay for out of
     * {@code elapsed} seconds of healing: never more than elapsed, zero for
     * nothing elapsed or an empty bank, and the whole stretch when the bank
     * covers it within the rounding tolerance.
     */
    public static int bankedSeconds(double daysLeft, int elapsed) {
        if (elapsed <= 0) {
            return 0;
        }
        double afforded = daysLeft * SECONDS_PER_DAY;
        // Written as a negation so a NaN balance also pays for nothing.
        if (!(afforded > 0)) {
            return 0;
        }
        // The slack lets a product that falls just short still count whole: 59.9995 s plus 0.001
        // floors to 60.
        double whole = Math.floor(afforded + TOLERANCE_SECONDS);
        // When the bank falls short the floored amount is below elapsed, so the cast cannot
        // overflow.
        return whole >= elapsed ? elapsed : (int) whole;
    }
}
