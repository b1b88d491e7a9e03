package com.pelnolor.client.journeymap;

/**
 * Map colours as the map overlay draws worn ground.
 */
public final class JourneyMapColors {
    /** The darkest of the game's map shades, 135 of 255, which fully worn ground reaches. */
    static final float DARKEST = 135 / 255f;

    private JourneyMapColors() {
    }

    /**
     * A map colour darkened by wear: unworn ground keeps its colour, fully worn ground takes the
     * darkest map shade.
     *
     * @param worn 0 to 1; values outside are held to it
     */
    public static int darkenBy(int rgb, float worn) {
        float shade = 1 - Math.max(0, Math.min(1, worn)) * (1 - DARKEST);
        int r = Math.round((rgb >> 16 & 0xFF) * shade);
        int g = Math.round((rgb >> 8 & 0xFF) * shade);
        int b = Math.round((rgb & 0xFF) * shade);
        return rgb & 0xFF000000 | r << 16 | g << 8 | b;
    }
}
