package com.pelnolor.compat;

import com.pelnolor.ModsPresent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The notice that The Roads More Travelled is also installed, and that this mod
 * leaves its worn blocks to it.
 *
 * <p>Both mods still wear plain grass, dirt and sand. The notice goes once to the
 * server log and once to an operator or the host when they join.</p>
 */
public final class OriginalInstalled {

    /** The loader's mod id for The Roads More Travelled. */
    public static final String MOD_ID = "trmt";

    /**
     * The line both sides reuse. Also the server-log line, so the two can never
     * disagree.
     */
    public static final String LINE =
            "The Roads More Travelled is installed too. This mod leaves its worn "
            + "blocks to it; both still wear plain grass, dirt and sand.";

    private static final AtomicBoolean LOGGED = new AtomicBoolean();
    private static final AtomicBoolean TOLD = new AtomicBoolean();

    private OriginalInstalled() {}

    /** Whether TRMT is loaded here. */
    public static boolean installed() {
        return ModsPresent.has(MOD_ID);
    }

    /**
     * Logs the notice if TRMT is here, only the first time it is called. Also lets
     * the join notice be sent again for this server.
     *
     * @return whether this call wrote the line
     */
    public static boolean serverStarting(Consumer<String> log) {
        // Cleared before the installed check, so every server start reopens the join notice, while
        // the log line still goes out only once per process.
        TOLD.set(false);
        if (!installed()) {
            return false;
        }
        // Only the caller that flips false to true writes, so concurrent starts log one line; only
        // forget sets it back.
        if (!LOGGED.compareAndSet(false, true)) {
            return false;
        }
        log.accept(LINE);
        return true;
    }

    /**
     * Tells a joining operator or host, if TRMT is here.
     *
     * <p>Once the line has been delivered it is not sent again until the next
     * server start.</p>
     *
     * @return whether this call sent the line
     */
    public static boolean tellAtJoin(boolean operatorOrHost, Predicate<String> say) {
        if (!operatorOrHost) {
            return false;
        }
        if (TOLD.get()) {
            return false;
        }
        if (!installed()) {
            return false;
        }
        if (!say.test(LINE)) {
            // Not delivered; leave it open for the next player.
            return false;
        }
        // Set only after say accepted the line, so a refused delivery leaves the notice for a
        // later operator or host.
        TOLD.set(true);
        return true;
    }

    /**
     * Clears both flags, so the next serverStarting logs again and the next operator join is told
     * again.
     */
    static void forget() {
        LOGGED.set(false);
        TOLD.set(false);
    }
}
