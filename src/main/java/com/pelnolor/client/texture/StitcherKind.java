/*
 * Classifies the atlas stitcher in use from class files found on the class path and one config
 * flag, and holds for each kind a fill value in thousandths, which fillPerMille(int, int, boolean)
 * scales by the ratio of the GL maximum to the side.
 */
package com.pelnolor.client.texture;

enum StitcherKind {

    STB(
            "lwjgl3ify's STB stitcher",
            900,
            "lwjgl3ify's STB stitcher packs nine tenths of the square it starts at"),
    VANILLA("vanilla's stitcher", 450, "vanilla's stitcher reaches only half its largest square"),
    OPTIFINE(
            "OptiFine's stitcher",
            900,
            "OptiFine's stitcher was measured to fill at least 97.5% of its largest square"),
    FASTCRAFT(
            "FastCraft's packer",
            450,
            "FastCraft's packer was measured to fill as little as 51% of its largest square"),
    UNMEASURED(
            "a stitcher not measured",
            450,
            "a stitcher not measured is held to the least any measured stitcher packs, 45% of its largest square");

    final String said;
    final int fillPerMille;
    final String why;

    StitcherKind(String said, int fillPerMille, String why) {
        this.said = said;
        this.fillPerMille = fillPerMille;
        this.why = why;
    }

    /**
     * STB ignores sizes and gives its value only when gutter is true; for the others the value
     * grows with (largest/side) squared in long arithmetic, and 938 or more becomes 0: VANILLA
     * with maximum 8192 gives 450 at side 8192, but 1800, so 0, at side 4096.
     */
    int fillPerMille(int glMaximum, int side, boolean gutter) {
        if (this == STB) return gutter ? fillPerMille : 0;
        if (side <= 0) return 0;
        long largest = glMaximum > 0 ? glMaximum : side;
        long share = fillPerMille * largest * largest / ((long) side * side);
        return share * 16 >= 15000 ? 0 : (int) share;
    }

    /**
     * A null stbStitching means the config could not be read; with neither FASTCRAFT nor OPTIFINE,
     * STB needs the flag true, while FASTCRAFT with OPTIFINE, or either with an STB stitcher not
     * switched off, is UNMEASURED.
     */
    static StitcherKind of(boolean fastcraft, boolean optifine, boolean stbStitcher, Boolean stbStitching) {
        boolean stbMay = stbStitcher && !Boolean.FALSE.equals(stbStitching);
        if (!fastcraft && !optifine) {
            if (!stbStitcher) return VANILLA;
            if (stbStitching == null) return UNMEASURED;
            return stbStitching ? STB : VANILLA;
        }
        if ((fastcraft && optifine) || stbMay) return UNMEASURED;
        return fastcraft ? FASTCRAFT : OPTIFINE;
    }

    static StitcherKind detect() {
        ClassLoader loader = StitcherKind.class.getClassLoader();
        boolean stb = present(loader, "me/eigenraven/lwjgl3ify/textures/StbStitcher.class");
        return of(
                present(loader, "fastcraft/Tweaker.class"),
                present(loader, "optifine/OptiFineForgeTweaker.class"),
                stb,
                stb ? stbStitching(loader) : null);
    }

    private static boolean present(ClassLoader loader, String file) {
        try {
            return loader != null && loader.getResource(file) != null;
        } catch (RuntimeException unaskable) {
            return false;
        }
    }

    /**
     * Loads the config class without initializing it and reads the static field; any failure gives
     * null, so of() treats the setting as unknown.
     */
    private static Boolean stbStitching(ClassLoader loader) {
        try {
            Class<?> config = Class.forName("me.eigenraven.lwjgl3ify.core.Config", false, loader);
            return config.getField("MIXIN_STBI_TEXTURE_STITCHING").getBoolean(null);
        } catch (Throwable unreadable) {
            return null;
        }
    }
}
