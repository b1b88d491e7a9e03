// Stand-in for the game's ChatFormatting: only what this mod calls.
package net.minecraft;

import java.util.regex.Pattern;

/** Colours and formats; each prints as its section-sign code, which text in front of it takes on. */
public enum ChatFormatting {
    GOLD('6', false),
    GRAY('7', false),
    DARK_GRAY('8', false),
    GREEN('a', false),
    AQUA('b', false),
    RED('c', false),
    YELLOW('e', false),
    WHITE('f', false),
    BOLD('l', true),
    UNDERLINE('n', true);

    private static final Pattern CODE = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    private final String code;
    private final boolean format;

    ChatFormatting(char code, boolean format) {
        this.code = "\u00a7" + code;
        this.format = format;
    }

    public boolean isColor() {
        return !format;
    }

    /** The text without its colour and format codes; null stays null. */
    public static String stripFormatting(String text) {
        return text == null ? null : CODE.matcher(text).replaceAll("");
    }

    @Override
    public String toString() {
        return code;
    }
}
