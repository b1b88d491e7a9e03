package com.pelnolor.client.settings;

import java.util.Locale;

/**
 * How a setting takes effect, decided by its restart flags and, failing those, by its
 * comment.
 */
public enum Takes {

    /** The game has to restart. */
    RESTART,

    /** Only a world has to be rebuilt around it. */
    WORLD,

    /** Takes effect on a resource reload. */
    RELOAD,

    /** Takes effect where it stands. */
    NOW;

    /**
     * The words in a comment that mark a setting as taking effect on a resource reload.
     */
    static final String RELOAD_WORDS = "resource reload";

    public static Takes of(boolean mcRestart, boolean worldRestart, String comment) {
        // The flags outrank the comment, and a game restart outranks a world restart.
        if (mcRestart) {
            return RESTART;
        }
        if (worldRestart) {
            return WORLD;
        }
        // A null comment means NOW. Locale.ROOT keeps the lowercasing the same under every default
        // locale.
        if (comment != null && comment.toLowerCase(Locale.ROOT).contains(RELOAD_WORDS)) {
            return RELOAD;
        }
        return NOW;
    }
}
