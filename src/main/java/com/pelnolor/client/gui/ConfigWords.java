package com.pelnolor.client.gui;

import com.pelnolor.config.ConfigFile;
import com.pelnolor.config.ConfigReload;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.network.PacketPushConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;

/**
 * The words shown for config settings, and the small parsing and formatting helpers behind them.
 */
public final class ConfigWords {

    /** The width, in pixels, that setting notes are wrapped to. */
    static final int NOTE_WIDTH = 260;

    private ConfigWords() {}

    /**
     * The part of a dotted name after the last dot.
     */
    static String leaf(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(dot + 1);
    }

    /**
     * What to call {@code setting}: its translation when there is one, otherwise a title made from its name.
     */
    static String named(ConfigFile.Setting setting) {
        String key = setting.getLanguageKey();
        if (key != null && !key.isEmpty()) {
            String said = I18n.get(key);
            // I18n.get returns the key itself when there is no translation, so an equal result
            // means a title is made from the name instead.
            if (!key.equals(said)) return said;
        }
        return title(setting.getName());
    }

    /**
     * A readable name made from a setting name: 'energyPerUse' becomes 'Energy per use', and 'energy.per_use'
     * becomes 'Energy per use'.
     */
    static String title(String name) {
        if (name == null || name.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        for (int at = 0; at < name.length(); at++) {
            char one = name.charAt(at);
            if (at > 0 && Character.isUpperCase(one) && !Character.isUpperCase(name.charAt(at - 1))) {
                /* a new word starts; runs of capitals are left together. */
                out.append(' ').append(Character.toLowerCase(one));
            } else if (one == '.' || one == '_') {
                out.append(' ');
            } else {
                // Only the very first character is capitalised. After a '.' or '_' the next letter
                // keeps its case, so "energy.per_use" becomes "Energy per use".
                out.append(at == 0 ? Character.toUpperCase(one) : one);
            }
        }
        return out.toString();
    }

    /**
     * The comment and range of a setting, wrapped to {@link #NOTE_WIDTH}.
     */
    static List<String> noteLines(ConfigFile.Setting setting) {
        return noteLines(setting, text -> wrap(text, NOTE_WIDTH));
    }

    /**
     * The comment and range of a setting, wrapped with {@code wrap}. The range line is not wrapped and is
     * set apart by a blank line.
     */
    static List<String> noteLines(ConfigFile.Setting setting, Wrap wrap) {
        String comment = withoutRange(setting.getComment());

        List<String> out = new ArrayList<>();
        if (!comment.isEmpty()) out.addAll(wrap.lines(comment));

        String range = rangeLine(setting);
        if (range.isEmpty()) return out;
        // The blank separator line appears only when comment lines come before the range.
        if (!out.isEmpty()) out.add("");
        out.add(ChatFormatting.DARK_GRAY + range);
        return out;
    }

    /**
     * A way to wrap text into lines.
     */
    interface Wrap {
        List<String> lines(String text);
    }

    /** Wraps with the game font, or leaves the text on one line when there is no font yet. */
    static List<String> wrap(String text, int width) {
        Minecraft client = Minecraft.getInstance();
        List<String> lines = new ArrayList<>();
        // Before the client or its font exists, the text stays as one unwrapped line.
        if (client == null || client.font == null) {
            lines.add(text);
        } else {
            lines.addAll(GuiText.wrap(client.font, text, width));
        }
        return lines;
    }

    /**
     * The range the setting allows and its default, or only the default when it is unbounded; empty for lists.
     */
    static String rangeLine(ConfigFile.Setting setting) {
        return line(setting.isList(), setting.isBounded(),
                number(setting.getMin()), number(setting.getMax()), setting.getDefault());
    }

    /** The line itself, from the already formatted numbers. */
    private static String line(boolean list, boolean bounded, String min, String max, String def) {
        if (list) return "";
        String shownDefault = shown(def);
        return bounded ? ("Range: " + min + " to " + max + ", default " + shownDefault)
                : ("Default: " + shownDefault);
    }

    /** A number written without trailing zeros or exponent. */
    static String number(double value) {
        // String.valueOf gives the short decimal form, so 0.1 stays "0.1", and toPlainString turns
        // 1E+2 into "100".
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    /** A default as shown: formatted as a number when it is one, otherwise as written. */
    static String shown(String value) {
        if (value == null) return "";
        try {
            // " 5.50" shows as "5.5". "NaN" and "Infinity" parse, but BigDecimal rejects them, so
            // they land in the catch and are shown as written.
            return number(Double.parseDouble(value.trim()));
        } catch (NumberFormatException notANumber) {
            return value;
        }
    }

    /**
     * The comment without a trailing '[range: ...]' or '[default: ...]' part.
     */
    static String withoutRange(String comment) {
        if (comment == null) return "";
        String text = comment.trim();
        if (!text.endsWith("]")) return text;
        // The later of the two markers wins. "Pump speed [range: 1 ~ 10]" becomes "Pump speed". A
        // comment not ending in ']' is kept whole.
        int at = Math.max(text.lastIndexOf("[range: "), text.lastIndexOf("[default: "));
        return at < 0 ? text : text.substring(0, at).trim();
    }

    /**
     * Whether {@code text} is a valid value for {@code setting}: it parses as the setting's type and lies
     * within its bounds.
     */
    static boolean reads(ConfigFile.Setting setting, String text) {
        String trimmed  = text.trim();
        double number;

        switch (setting.getType()) {
            case INTEGER:
                try {
                    // "5.0" and numbers outside the int range fail here, so they are invalid.
                    number = Integer.parseInt(trimmed);
                } catch (NumberFormatException notWhole) {
                    return false;
                }
                break;

            case DOUBLE:
                try {
                    number = Double.parseDouble(trimmed);
                } catch (NumberFormatException notANumber) {
                    return false;
                }
                // "NaN" and "Infinity" parse as doubles but are never valid values.
                if (Double.isNaN(number) || Double.isInfinite(number)) return false;
                break;

            default:
                // Any other type is accepted as typed, with no check.
                return true;
        }

        // Both bounds are inclusive. An unbounded setting accepts any parsed number.
        return !setting.isBounded() || (number >= setting.getMin() && number <= setting.getMax());
    }

    /**
     * The text as it is stored: numbers trimmed, anything else as typed.
     */
    static String normal(ConfigFile.Setting setting, String text) {
        switch (setting.getType()) {
            case INTEGER:
            case DOUBLE:
                return text.trim();
            default:
                // Non-numeric text keeps its surrounding spaces.
                return text;
        }
    }

    /**
     * Hold a value inside a range.
     */
    static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** The text as a number, or {@code fallback} when it is not one. */
    static double number(String text, double fallback) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException notANumber) {
            return fallback;
        }
    }

    /** Every setting that travels, as a tab-separated line of category, name and value. */
    static List<String> asLines() {
        List<String> lines = new ArrayList<>();
        ConfigFile config = TrmtConfig.raw();
        if (config == null) return lines;

        for (String name : config.getCategoryNames()) {
            ConfigFile.Category category = config.getCategory(name);
            for (ConfigFile.Setting s : category.getValues().values()) {
                if (s == null || s.getName() == null) continue;
                // Only settings that PacketPushConfig lets travel are sent.
                if (!PacketPushConfig.travels(name, s.getName())) continue;

                String word = s.isList() ? join(s.getStringList()) : s.getString();
                String line = name + "\t" + s.getName() + "\t" + word;
                // A line that does not fit is left out whole, not cut short.
                if (PacketPushConfig.fits(line)) lines.add(line);
            }
        }
        return lines;
    }

    /** A list travels as its items joined by the unit separator character. */
    static String join(String[] values) {
        if (values == null || values.length == 0) return "";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Null items become empty. An empty array and an array holding one "" both join to "".
            if (i > 0) out.append('\u001F');
            out.append(values[i] == null ? "" : values[i]);
        }
        return out.toString();
    }

    /**
     * Called after the GUI saved the config; the reload is deferred.
     */
    static void saved() {
        ConfigReload.fromGuiDeferred();
    }
}
