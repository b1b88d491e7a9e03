// Stand-in for the game's I18n: only what this mod calls.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

/** Words of the loaded language, with {@code %s} arguments put in by {@link String#format}. */
public final class I18n {
    private I18n() {
    }

    public static String get(String key, Object... args) {
        String text = Language.getInstance().getOrDefault(key);
        return args.length == 0 ? text : String.format(text, args);
    }

    public static boolean exists(String key) {
        return !Language.getInstance().getOrDefault(key).equals(key);
    }
}
