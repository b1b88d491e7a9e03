package com.pelnolor.client.gui;

import com.pelnolor.config.Presets;
import com.pelnolor.erosion.CostCurve;
import com.pelnolor.surface.SurfaceFamily;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * How the chooser buttons show the word they stand for: the wear pattern as the
 * ground it makes, the cost curve as the shape of the cost, the depth as how far
 * the path sinks below the grass, and the quality preset as four bars.
 */
final class ChooserPictures
{
    private ChooserPictures()
    {
    }

    /** Shared by every picture that draws a previewed pattern. */
    private static final PatternPreview PREVIEWS = new PatternPreview();

    /** The settings keys that carry a picture per surface family. */
    static final String WEAR_PATTERN = "wearPattern";
    static final String COST_CURVE = "costCurve";

    /** Whatever can be shown for this address and its word, or null. */
    static Picture of(String category, String key, String value)
    {
        if (value == null) {
            return null;
        }
        SurfaceFamily family = SettingsModel.familyOf(category);
        if (family != null && WEAR_PATTERN.equals(key)) {
            // The pattern word is put in its canonical form before it is kept or previewed.
            return new Look(family, PatternPreview.canonical(value));
        }
        if (family != null && COST_CURVE.equals(key)) {
            CostCurve curve = CostCurve.byKey(value);
            // An unknown curve key gets no picture.
            return curve == null ? null : new Curve(curve);
        }
        // Only the depth rungs that depthPixels knows get a picture.
        if ("presets".equals(category) && "depth".equals(key) && depthPixels(value) >= 0) {
            return new Depth(value);
        }
        // "custom" has no fixed preset to draw as bars.
        if ("presets".equals(category) && "quality".equals(key) && !"custom".equals(value)) {
            return new Quality(value);
        }
        return null;
    }

    /**
     * The cost curve sampled at each column, scaled so its peak is the given
     * height. Every column keeps at least one pixel.
     */
    static int[] curveHeights(CostCurve curve, int columns, int height)
    {
        float[] cost = new float[columns];
        // Starting at 0 means a curve whose costs are all zero or below draws every column at
        // height 1.
        float most = 0.0f;
        for (int i = 0; i < columns; i++) {
            cost[i] = curve.at(i, columns);
            most = Math.max(most, cost[i]);
        }
        int[] out = new int[columns];
        for (int i = 0; i < columns; i++) {
            // With height 14, a cost of 0.5 against a peak of 2 gives round(3.5) = 4 pixels.
            out[i] = most <= 0.0f ? 1 : Math.max(1, Math.round(height * cost[i] / most));
        }
        return out;
    }

    /**
     * How full each of four bars is, from 0 to 4, for a count of gradations:
     * each bar's share of the way up, held to the steps that count can show.
     */
    static int[] qualityLevels(int gradations)
    {
        // Gradations in steps of 16, at least 1: 16 gives 1, 32 gives 2, 64 gives 4.
        double pictures = Math.max(1.0, gradations / 16.0);
        int[] out = new int[4];
        for (int i = 0; i < 4; i++) {
            double fraction = (i + 1) / 4.0;
            // With 16 gradations the bars come to 0, 4, 4, 4; with 32, 2, 2, 4, 4; with 64, 1, 2,
            // 3, 4.
            double held = Math.round(fraction * pictures) / pictures;
            // Clamped to 0..4 whatever the rounding gives.
            out[i] = (int) Math.max(0, Math.min(4, Math.round(held * 4.0)));
        }
        return out;
    }

    /** How far down the path a depth rung sinks, or -1 for one this does not have. */
    static int depthPixels(String value)
    {
        if ("none".equals(value)) {
            return 0;
        }
        if ("shallow".equals(value)) {
            return 2;
        }
        if ("default".equals(value)) {
            return 4;
        }
        if ("deep".equals(value)) {
            return 6;
        }
        if ("deepest".equals(value)) {
            return 8;
        }
        return -1;
    }

    /** Something a button shows in place of its word. */
    interface Picture
    {
        /** Its top-left corner at (x, y). */
        void draw(GuiGraphicsExtractor stack, int x, int y);
    }

    /** A wear pattern as the ground a surface becomes under it. */
    static final class Look implements Picture
    {
        final SurfaceFamily family;
        final String pattern;

        Look(SurfaceFamily family, String pattern)
        {
            this.family = family;
            this.pattern = pattern;
        }

        @Override
        public void draw(GuiGraphicsExtractor stack, int x, int y)
        {
            drawLook(stack, family, pattern, 3, x, y);
        }

        @Override
        public String toString()
        {
            return "look:" + family.key() + "/" + pattern;
        }
    }

    /**
     * The ground of a surface at one baked step of a pattern, tinted as the
     * surface's own block is. Draws nothing when no preview is available.
     */
    static void drawLook(GuiGraphicsExtractor stack, SurfaceFamily family, String pattern,
                         int bakedStep, int x, int y)
    {
        Object picture = WearIcons.familyPicture(family);
        Block block = picture instanceof Block ? (Block) picture : null;
        // A family picture that is not a block is previewed with no item and left untinted.
        ItemStack shown = block == null ? null : new ItemStack(block);
        Identifier at = PREVIEWS.of(family, shown, pattern, bakedStep);
        if (at == null) {
            return;
        }
        int tint = shown == null ? 0xFFFFFF : ItemTints.of(shown);
        // The tint is forced to full alpha, so a tint value without alpha still draws opaque.
        WornPathArt.blit(stack, at, x, y, 16, 16, 0.0F, 0.0F, 16, 16,
                          16, 16, 0xFF000000 | tint);
    }

    /**
     * One pattern as a centred band of 16-pixel squares across the width, each
     * drawn at its step from {@link #bandSteps}.
     */
    static void drawBand(GuiGraphicsExtractor stack, SurfaceFamily family, String pattern,
                         int x, int y, int width)
    {
        // Whole squares only: a width of 70 gives 4 squares.
        int[] steps = bandSteps(width / 16);
        // The width left over is split on either side: 70 - 64 = 6 gives 3 pixels on the left.
        int left = x + (width - steps.length * 16) / 2;
        for (int i = 0; i < steps.length; i++) {
            drawLook(stack, family, PatternPreview.canonical(pattern), steps[i], left + i * 16, y);
        }
    }

    /**
     * The baked step for each square of a band, by its distance from the nearer
     * end: 0, 1, 3, then 2 for every square further in.
     */
    static int[] bandSteps(int squares)
    {
        int[] byDepth = {0, 1, 3, 2};
        // A negative count gives an empty band.
        int[] out = new int[Math.max(0, squares)];
        for (int i = 0; i < out.length; i++) {
            // Counting from the nearer end makes the band the same both ways: 7 squares give steps
            // 0, 1, 3, 2, 3, 1, 0.
            int fromEnd = Math.min(i, out.length - 1 - i);
            out[i] = byDepth[Math.min(fromEnd, byDepth.length - 1)];
        }
        return out;
    }

    /** The cost curve, one column per pixel rising from the bottom. */
    static final class Curve implements Picture
    {
        final CostCurve curve;

        Curve(CostCurve curve)
        {
            this.curve = curve;
        }

        @Override
        public void draw(GuiGraphicsExtractor stack, int x, int y)
        {
            stack.fill(x, y, x + 16, y + 16, 0xFF271A11);
            // At most 14 pixels tall with the base at y + 15, so the curve keeps a one-pixel edge
            // at the top and bottom.
            int[] heights = ChooserPictures.curveHeights(curve, 16, 14);
            for (int i = 0; i < heights.length; i++) {
                // A column of height h covers rows y + 15 - h up to but not including y + 15.
                stack.fill(x + i, y + 15 - heights[i], x + i + 1, y + 15, 0xFFF0C460);
            }
        }

        @Override
        public String toString()
        {
            return "curve:" + curve.key();
        }
    }

    /** The depth rung, as a path sunk that many pixels below the grass on either side. */
    static final class Depth implements Picture
    {
        final String rung;

        Depth(String rung)
        {
            this.rung = rung;
        }

        @Override
        public void draw(GuiGraphicsExtractor stack, int x, int y)
        {
            int earth = 0xFF866043;
            int grass = WornPathArt.grassColor();
            int path = WornPathArt.pathTop(earth);
            // An unknown rung gives -1, but of only ever builds Depth for rungs this knows.
            int sink = ChooserPictures.depthPixels(rung);
            stack.fill(x, y, x + 16, y + 16, 0xFF271A11);
            // Earth across the bottom, with grass on either side of the path.
            stack.fill(x, y + 4, x + 16, y + 16, earth);
            stack.fill(x, y + 4, x + 4, y + 6, grass);
            stack.fill(x + 12, y + 4, x + 16, y + 6, grass);
            // The hollow above the path, then the path's top where it stops.
            stack.fill(x + 4, y + 4, x + 12, y + 4 + sink, 0xFF271A11);
            // The two-pixel path top sits just under the hollow: "deepest" puts it at y + 12 to y
            // + 14.
            stack.fill(x + 4, y + 4 + sink, x + 12, y + 6 + sink, path);
        }

        @Override
        public String toString()
        {
            return "depth:" + rung;
        }
    }

    /** The quality preset, as four bars filled by {@link #qualityLevels}. */
    static final class Quality implements Picture
    {
        final String rung;

        Quality(String rung)
        {
            this.rung = rung;
        }

        @Override
        public void draw(GuiGraphicsExtractor stack, int x, int y)
        {
            // The preset's first number is taken as the count of gradations.
            int[] levels = ChooserPictures.qualityLevels(Presets.quality(rung)[0]);
            for (int i = 0; i < levels.length; i++) {
                WornPathArt.square(stack, x + 4 * i, y, 16, 4, levels[i], 0);
            }
        }

        @Override
        public String toString()
        {
            return "quality:" + rung;
        }
    }
}
