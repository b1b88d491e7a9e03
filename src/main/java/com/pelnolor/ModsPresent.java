package com.pelnolor;

/**
 * Asks whether another mod is loaded.
 *
 * <p>Common code cannot do this check on its own, so the check is an interface, and the loader
 * module that starts the mod hands over its own implementation through {@link #use(Check)}.
 *
 * <p>Until something has been wired in, no mods are present.
 */
public final class ModsPresent {

    /** How a loader looks for other mods. */
    public interface Check {
        boolean has(String modId);
    }

    /**
     * Volatile so a check wired on one thread is seen by callers on other threads.
     */
    private static volatile Check check;
    private static volatile boolean complained;

    private ModsPresent() {}

    /**
     * Wires the check in. Setting it again replaces the earlier one.
     *
     * @param loaders how this run looks for other mods.
     */
    public static void use(Check loaders) {
        check = loaders;
    }

    /**
     * Clears the wiring and allows the missing-check warning to be logged again.
     */
    public static void forget() {
        check = null;
        // Resetting the flag lets the next unwired has() call log the warning again.
        complained = false;
    }

    /**
     * Whether something has handed a check in yet.
     *
     * @return true when {@link #use(Check)} has been called and not forgotten.
     */
    public static boolean wired() {
        return check != null;
    }

    /**
     * Hands back whatever is wired in.
     *
     * @return the wired check, or null when nothing has been wired.
     */
    public static Check current() {
        return check;
    }

    /**
     * Reports whether a mod is loaded. Without a wired check nothing is present, and a
     * warning is logged once.
     *
     * @param modId the mod's id.
     * @return true only when the wired check says so.
     */
    public static boolean has(String modId) {
        // The field is read once into a local, so a concurrent forget() cannot null it between the
        // test and the call.
        final Check asking = check;
        if (asking == null) {
            if (!complained) {
                complained = true;
                Trmt.LOG.warn(
                        "Nothing has told this edition how to look for other mods, so every"
                                + " integration will report absent. The loader module should"
                                + " call ModsPresent.use() as it starts; this is said once.");
            }
            // Every mod reads as absent until a check is wired, so integrations stay off.
            return false;
        }
        return asking.has(modId);
    }

}
