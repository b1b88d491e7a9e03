package com.pelnolor.api;

/**
 * Entry point for integrations.
 */
public final class TrmtrApi {

    /**
     * The API version.
     */
    public static final String VERSION = "1.0.1";

    /**
     * Volatile so get() sees an installed instance without taking the install lock.
     */
    private static volatile Trmtr trmtr;

    private TrmtrApi() {
    }

    /**
     * Returns the running instance.
     *
     * @return a TRMTR instance
     * @throws IllegalStateException when no instance has been installed yet
     */
    public static Trmtr get() {
        // One read, so the null test and the return see the same instance.
        final Trmtr held = trmtr;
        if (held == null) {
            throw new IllegalStateException(
                    "trmtr-api " + VERSION + " was asked for TRMTR before TRMTR had started");
        }
        return held;
    }

    /**
     * Sets the instance returned by {@link #get()}. Installing the same instance again is
     * allowed; installing a different one fails.
     *
     * @param api the implementation
     */
    static synchronized void install(Trmtr api) {
        if (api == null) {
            throw new IllegalArgumentException("TRMTR cannot be installed as null");
        }
        // Installing the same instance twice is a no-op, so a repeated start-up call does not
        // fail.
        if (trmtr != null && trmtr != api) {
            throw new IllegalStateException("TRMTR is already installed");
        }
        trmtr = api;
    }
}
