package com.pelnolor.util;

import net.minecraft.locale.Language;

/**
 * The loaded language's text for a key, as written: its {@code %s} places stay unfilled, so the
 * caller can count them and fill or cut around them.
 */
public final class Translate {

    private Translate() {
        // static only
    }

    /** The text for the key, or the key itself when the language has none. */
    public static String get(String key) {
        return Language.getInstance().getOrDefault(key);
    }
}
