/*
 * Converts colours between 24-bit RGB ints, "#RRGGBB" text and hue/saturation/value floats in [0,
 * 1], and blends colours. parse reports bad text as a Refusal carrying a translation key instead
 * of throwing, and hex writes the form parse reads back. The colour picker reads typed hex through
 * parse and moves between its HSV controls and RGB with the two conversions.
 */
package com.pelnolor.client.settings;

import java.util.Locale;

public final class ColorMath {

    private ColorMath() {
    }

    /**
     * Result of parse: rgb is meaningful only when reads() is true and is 0 on refusal.
     */
    public static final class Parsed {

        public final int rgb;

        public final NumberWords.Refusal refusal;

        Parsed(int rgb, NumberWords.Refusal refusal) {
            this.rgb = rgb;
            this.refusal = refusal;
        }

        public boolean reads() {
            return refusal == null;
        }
    }

    /**
     * Surrounding spaces and one leading '#' are dropped. Characters are checked before length, so
     * "#12G" is refused for the 'G' rather than for having three digits; null or empty text is
     * refused for its digit count. Six hex digits always fit an int, so parseInt cannot overflow.
     */
    public static Parsed parse(String text) {
        String trimmed = text == null ? "" : text.trim();
        String digits = trimmed.startsWith("#") ? trimmed.substring(1) : trimmed;
        for (int at = 0; at < digits.length(); at++) {
            char one = digits.charAt(at);
            if (Character.digit(one, 16) < 0) {
                return new Parsed(0, new NumberWords.Refusal(
                    "pelnolor.config.own.color.refuse.char", String.valueOf(one)));
            }
        }
        if (digits.length() != 6) {
            return new Parsed(0, new NumberWords.Refusal("pelnolor.config.own.color.refuse.digits", null));
        }
        return new Parsed(Integer.parseInt(digits, 16), null);
    }

    /**
     * Masks off everything above 24 bits and left-pads to six uppercase digits, e.g. 0xA0F becomes
     * "#000A0F".
     */
    public static String hex(int rgb) {
        String digits = Integer.toHexString(rgb & 0xFFFFFF).toUpperCase(Locale.ROOT);
        StringBuilder out = new StringBuilder("#");
        for (int pad = digits.length(); pad < 6; pad++) {
            out.append('0');
        }
        return out.append(digits).toString();
    }

    public static float[] rgbToHsv(int rgb) {
        return rgbToHsv(rgb, 0.0F);
    }

    /**
     * hueIfNone is returned as hue for grey or black, where hue is undefined, so a caller can keep
     * its current hue. Example: 0xFF8000 has r=1, g≈0.502, b=0, giving h≈0.0837, s=1, v=1.
     */
    public static float[] rgbToHsv(int rgb, float hueIfNone) {
        float r = (rgb >> 16 & 0xFF) / 255.0F;
        float g = (rgb >> 8 & 0xFF) / 255.0F;
        float b = (rgb & 0xFF) / 255.0F;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float v = max;
        float s = max <= 0.0F ? 0.0F : delta / max;
        float h;
        if (delta <= 0.0F || max <= 0.0F) {
            h = hueIfNone;
        } else if (max == r) {
            h = ((g - b) / delta) / 6.0F;
        } else if (max == g) {
            h = (((b - r) / delta) + 2.0F) / 6.0F;
        } else {
            h = (((r - g) / delta) + 4.0F) / 6.0F;
        }
        // The red branch goes negative when blue exceeds green; wrapping keeps hue in [0, 1).
        if (h < 0.0F) {
            h += 1.0F;
        }
        if (h >= 1.0F) {
            h -= 1.0F;
        }
        return new float[] { h, s, v };
    }

    public static int hsvToRgb(float h, float s, float v) {
        // Hue wraps by its whole part, so 1.25 acts as 0.25, while saturation and value are
        // clamped.
        float hue = h - (float) Math.floor(h);
        float sat = clamp(s);
        float val = clamp(v);
        float sector = hue * 6.0F;
        int part = (int) Math.floor(sector);
        float f = sector - part;
        float p = val * (1.0F - sat);
        float q = val * (1.0F - sat * f);
        float t = val * (1.0F - sat * (1.0F - f));
        float r;
        float g;
        float b;
        // If rounding leaves hue at exactly 1.0, part is 6 and the modulo sends it to sector 0
        // with f 0, pure red just as hue 0 gives.
        switch (part % 6) {
            case 0: r = val; g = t; b = p; break;
            case 1: r = q; g = val; b = p; break;
            case 2: r = p; g = val; b = t; break;
            case 3: r = p; g = q; b = val; break;
            case 4: r = t; g = p; b = val; break;
            default: r = val; g = p; b = q;
        }
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static float clamp(float value) {
        return value < 0.0F ? 0.0F : (value > 1.0F ? 1.0F : value);
    }

    private static int channel(float value) {
        return Math.round(clamp(value) * 255.0F);
    }

    /**
     * Per-channel linear blend from base toward color with strength clamped to [0, 1]. Zero
     * strength returns base untouched; otherwise the result's alpha byte is 0. Example: 0x000000
     * to 0xFFFFFF at 0.5 gives 127.5 per channel, rounded to 128, so 0x808080.
     */
    public static int mix(int base, int color, float strength) {
        float amount = strength < 0.0F ? 0.0F : (strength > 1.0F ? 1.0F : strength);
        if (amount <= 0.0F) {
            return base;
        }
        int result = 0;
        for (int channel = 0; channel < 3; channel++) {
            int shift = 16 - channel * 8;
            int start = base >>> shift & 0xFF;
            int end = color >>> shift & 0xFF;
            int value = Math.round(start + (end - start) * amount);
            if (value < 0) {
                value = 0;
            }
            if (value > 255) {
                value = 255;
            }
            result |= value << shift;
        }
        return result;
    }

    /**
     * The blend amount is sqrt(worn) times strength capped at 1, so light wear already shows: worn
     * 0.25 with strength 1 mixes halfway. Non-positive strength or wear returns base.
     */
    public static int highlight(int base, int color, float strength, float worn) {
        if (strength <= 0.0F) {
            return base;
        }
        float clamped = worn < 0.0F ? 0.0F : (worn > 1.0F ? 1.0F : worn);
        if (clamped <= 0.0F) {
            return base;
        }
        return mix(base, color, (float) Math.sqrt(clamped) * Math.min(strength, 1.0F));
    }
}
