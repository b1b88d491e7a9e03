package com.pelnolor.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.pelnolor.Trmt;
import com.pelnolor.client.model.WearSteps;
import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.SettingsGeometry;
import com.pelnolor.client.settings.Slider;
import com.pelnolor.client.texture.WearTextures;
import com.pelnolor.erosion.ErosionChain;
import com.pelnolor.surface.SurfaceFamily;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Blocks;

/**
 * The picture half of the settings screen: the worn-grass lawn behind the whole panel, the tiled dirt
 * under the header and the roster, and the wear bars.
 *
 * <p>The lawn is drawn in 32px squares, each a dirt picture with a grass overlay for its wear stage.
 *
 * <p>Every dirt surface is one repeating 16px tile. Its PNG is read once from the open pack, darkened and
 * uploaded as a {@link DynamicTexture}; a missing picture falls back to a plain colour. The grass picture
 * is tinted with the default grass colour at draw time.
 */
public final class WornPathArt {

    /** The deepest wear stage the lawn draws. */
    static final int MOST_WORN = 4;
    /** The lawn's repeat square, in GUI pixels. */
    static final int LAWN_SQUARE = 32;

    /**
     * The side length of every lawn source picture and of the 16x16 pictures drawn by picture().
     */
    private static final int PICTURE = 16;

    static final Identifier ICON = Identifier.fromNamespaceAndPath("pelnolor", "textures/item/tamper.png");
    /** The dirt picture the dirt tones are read from. Ordinary pack art; a plain colour is the fallback. */
    static final Identifier DIRT = Identifier.parse("textures/block/dirt.png");
    /** The wordmark pictures for the two frame widths. */
    static final Identifier WORDMARK = Identifier.fromNamespaceAndPath("pelnolor", "textures/gui/wordmark.png");
    static final Identifier WORDMARK_SMALL = Identifier.fromNamespaceAndPath("pelnolor",
            "textures/gui/wordmark_small.png");
    /** The 128x48 sheet of 16px settings icons, eight to a row. */
    static final Identifier ICONS = Identifier.fromNamespaceAndPath("pelnolor", "textures/gui/settings_icons.png");
    /** The dirt tile's width, in GUI pixels. */
    static final int DIRT_TILE = 16;

    /** The two composited dirt surfaces: the background, and the panels resting on it. Built once. */
    private static Identifier dirtBg;
    private static Identifier dirtPanel;
    /** Whether the reload listener is in place, so the tiles repaint against the right pack. */
    private static boolean listening;

    /** The path's tone that worn tops are mixed toward. */
    static final int PATH_TONE = 0x947A50;

    /** Total time spent composing the dirt surfaces, in nanoseconds. */
    static long composeNanos;

    private WornPathArt() {}

    /** The grass overlay picture for a wear stage at a quarter-turn. */
    static Identifier grass(int wear, int turn) {
        // Masking with 3 maps any turn, including a negative one, into 0..3; for example, -1
        // becomes 3.
        return Identifier.fromNamespaceAndPath("pelnolor",
                "textures/block/grass_top_" + wear + "_r" + (turn & 3) + ".png");
    }

    /** The dirt picture under the grass overlay, at a quarter-turn. */
    static Identifier dirt(int turn) {
        return Identifier.fromNamespaceAndPath("pelnolor", "textures/block/dirt_all_0_r" + (turn & 3) + ".png");
    }

    /** The grass's colour: the default grass colour, fully opaque. */
    static int grassColor() {
        // The top byte is forced to opaque, so the tint never fades the overlay whatever alpha the
        // default colour carries.
        return 0xff000000 | GrassColor.getDefaultColor();
    }

    /**
     * The worn top's tint: per channel, 45% of the given colour mixed with 55% of {@link #PATH_TONE},
     * fully opaque.
     */
    static int pathTop(int argb) {
        int out = 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int dirt = (argb >> shift) & 0xff;
            int tone = (PATH_TONE >> shift) & 0xff;
            // The weights sum to 100, so a channel never exceeds 255 or spills into its neighbour.
            // For example, 0x80 mixed with 0x94 gives (128*45 + 148*55)/100 = 139. The input's
            // alpha is ignored.
            out |= ((dirt * 45 + tone * 55) / 100) << shift;
        }
        return out;
    }

    /** Every pixel of a dirt surface at one brightness. */
    static int[] darkened(int[] dirt, float factor) {
        int[] out = new int[dirt.length];
        for (int i = 0; i < dirt.length; i++) {
            // The alpha is dropped before darkening.
            out[i] = Canvas.darken(dirt[i] & 0xffffff, factor);
        }
        return out;
    }

    /**
     * How worn a point of the lawn is: its distance, in whole squares, from a sine-wave path running
     * across the lawn. The wave is off-centre so the path isn't the lawn's mirror image.
     */
    static int wearOnThePath(int x, int y, int width, int height) {
        // Guards the division when the width is zero or negative.
        double across = width <= 0 ? 0.0 : (double) x / width;
        // The path centre sits at 62% of the height and swings by 14% of it. Across the width, the
        // sine runs from 0.6 to about 5.6 radians, less than one full wave. At a height of 480,
        // the centre is about 298 and the swing is 67.
        double line = height * 0.62 + Math.sin(across * Math.PI * 1.6 + 0.6) * height * 0.14;
        double squares = Math.abs(y - line) / (double) LAWN_SQUARE;
        // Each stage is half a square wide. A point 40px from the line is 1.25 squares away and
        // gets stage 2.
        if (squares < 0.5) return MOST_WORN;
        if (squares < 1.0) return MOST_WORN - 1;
        if (squares < 1.5) return MOST_WORN - 2;
        if (squares < 2.0) return MOST_WORN - 3;
        return 0;
    }

    /**
     * Which quarter-turn each cell of the lawn is drawn at: a hash of its position, not a checkerboard,
     * so no grid can be found in it.
     */
    static int turnAt(int column, int row) {
        // The products may overflow and wrap. The shift and mask still always give 0..3.
        int mixed = column * 73856093 ^ row * 19349663;
        return (mixed >>> 7) & 3;
    }

    /** Builds the two dirt surfaces once, timing the work into {@link #composeNanos}. */
    private static void compose() {
        // A null dirtBg is the signal to rebuild. forget() clears both surfaces, so the next draw
        // composes them again from the current pack.
        if (dirtBg != null) return;
        long started = System.nanoTime();
        try {
            composeNow();
        } finally {
            // The finally block counts the time even when composing throws. The total accumulates
            // over every rebuild after a reload.
            composeNanos += System.nanoTime() - started;
        }
    }

    private static void composeNow() {
        Minecraft mc = Minecraft.getInstance();
        listen(mc);
        BufferedImage dirtImage = read(mc.getResourceManager(), DIRT);
        // The size is clamped to 1..256. A 512px pack dirt is sampled down to 256, and a missing
        // picture uses 16.
        int size = dirtImage != null ? Math.min(dirtImage.getWidth(), dirtImage.getHeight()) : DIRT_TILE;
        size = Math.max(1, Math.min(size, 256));
        int[] dirt = pixels(dirtImage, size, 0xFF866043);
        TextureManager textures = mc.getTextureManager();
        dirtBg = upload(textures, "pelnolor_settings_dirt_bg", darkened(dirt, 0.22f), size);
        dirtPanel = upload(textures, "pelnolor_settings_dirt_panel", darkened(dirt, 0.16f), size);
    }

    private static Identifier upload(TextureManager textures, String name, int[] argb, int size) {
        // Every pixel is written by the loop below, so the image's initial contents never show.
        NativeImage image = new NativeImage(size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) image.setPixel(x, y, argb[y * size + x]);
        }
        Identifier at = Identifier.fromNamespaceAndPath("pelnolor", "dynamic/" + name);
        textures.register(at, new DynamicTexture(() -> name, image));
        // Both surfaces are uploaded at the same size, so one shared value is enough. The dirt
        // blits read it, so it must be set before the first dirt() draws.
        DIRT_TILE_SIZE = size;
        return at;
    }

    /** The composited tile's true size; every blit scales its repeat square from it. */
    private static int DIRT_TILE_SIZE = DIRT_TILE;

    static final int WHITE = 0xFFFFFFFF;

    /** The compact title line: the symbol, a gap, then the words. */
    static final int LINE_TRMT_U = 8;
    static final int LINE_TRMT_WIDTH = 32;
    static final int LINE_GAP = 3;
    static final int LINE_WORD_U = 10;
    static final int LINE_WORD_V = 20;
    static final int LINE_WORD_WIDTH = 58;
    static final int LINE_WORD_HEIGHT = 9;
    static final int LINE_WORD_DROP = 6;
    static final int LINE_WIDTH = LINE_TRMT_WIDTH + LINE_GAP + LINE_WORD_WIDTH;
    /** The clear margin kept on each side of the line. */
    static final int LINE_CLEAR = 4;

    /**
     * Forgets both surfaces whenever the resources reload: they were built from the pack's dirt, so
     * without this they would keep the last pack's art.
     */
    private static void listen(Minecraft mc) {
        // When the manager isn't reloadable, listening stays false, and registering is tried again
        // on the next compose.
        if (listening || !(mc.getResourceManager() instanceof ReloadableResourceManager reloadable)) return;
        listening = true;
        reloadable.registerReloadListener(
                (ResourceManagerReloadListener) resources -> forget());
    }

    private static void forget() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        // Each texture is released before its reference is cleared.
        if (dirtBg != null && textures != null) textures.release(dirtBg);
        if (dirtPanel != null && textures != null) textures.release(dirtPanel);
        dirtBg = null;
        dirtPanel = null;
    }

    /** Returns null when the picture is missing: the caller falls back to a flat colour, not a crash. */
    private static BufferedImage read(ResourceManager resources, Identifier location) {
        // ImageIO.read returns null for a format it cannot decode, so that case also reaches the
        // flat fallback.
        try (InputStream stream = resources.open(location)) {
            return ImageIO.read(stream);
        } catch (Exception unreadable) {
            // deliberate: an absent or unreadable picture degrades to a flat fill, never a crash
            Trmt.LOG.debug("The settings screen could not read {}; drawing it plain", location,
                    unreadable);
            return null;
        }
    }

    /** The picture sampled to a size-square ARGB grid, or filled with the fallback when there is none. */
    private static int[] pixels(BufferedImage image, int size, int fallback) {
        int[] out = new int[size * size];
        if (image == null) {
            Arrays.fill(out, fallback);
            return out;
        }
        // A non-square picture is sampled from its top-left square rather than stretched.
        int side = Math.max(1, Math.min(image.getWidth(), image.getHeight()));
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Side equals size except when the picture is over 256px. For a side of 512 and a
                // size of 256, every other pixel is taken.
                out[y * size + x] = image.getRGB(x * side / size, y * side / size);
            }
        }
        return out;
    }

    /** {@code blit} with a colour to tint the whole texture by, white to show it as is. */
    static void blit(GuiGraphicsExtractor graphics, Identifier picture, int x, int y, int w, int h, float u, float v,
            int uw, int vh, int textureW, int textureH, int color) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, picture, x, y, u, v, w, h, uw, vh, textureW, textureH, color);
    }

    /** A 16x16 source picture drawn untinted to a square of the given size. */
    static void picture(GuiGraphicsExtractor graphics, Identifier picture, int x, int y, int size) {
        picture(graphics, picture, x, y, size, WHITE);
    }

    /** A 16x16 source picture drawn to a square of the given size, tinted by a colour. */
    static void picture(GuiGraphicsExtractor graphics, Identifier picture, int x, int y, int size, int color) {
        blit(graphics, picture, x, y, size, size, 0, 0, PICTURE, PICTURE, PICTURE, PICTURE, color);
    }

    /**
     * One square of lawn: the dirt picture with the grass overlay for the given wear stage on top,
     * tinted with the grass colour, cut to the given width.
     */
    static void square(GuiGraphicsExtractor graphics, int x, int y, int size, int width, int wear, int turn) {
        squareCut(graphics, x, y, size, width, size, wear, turn);
    }

    /** {@link #square} cut to a band of rows--the part of a square that fits above a band's foot. */
    private static void squareCut(GuiGraphicsExtractor graphics, int x, int y, int size, int width,
            int shownHeight, int wear, int turn) {
        if (width <= 0 || size <= 0 || shownHeight <= 0) return;
        int shown = Math.min(width, size);
        int down = Math.min(shownHeight, size);
        // Only the matching part of the 16x16 source is sampled, so a cut square is cropped, not squeezed.
        int sourceW = Math.max(1, Math.round(PICTURE * ((float) shown / size)));
        int sourceH = Math.max(1, Math.round(PICTURE * ((float) down / size)));
        blit(graphics, dirt(turn), x, y, shown, down, 0, 0, sourceW, sourceH, PICTURE, PICTURE, WHITE);
        blit(graphics, grass(clampWear(wear), turn), x, y, shown, down, 0, 0, sourceW, sourceH, PICTURE, PICTURE,
                grassColor());
    }

    private static int clampWear(int wear) {
        // Clamping keeps the grass picture name within stages 0..4.
        return wear < 0 ? 0 : wear > MOST_WORN ? MOST_WORN : wear;
    }

    /** The lawn behind everything: a worn path meandering through the grass. */
    static void lawn(GuiGraphicsExtractor graphics, int width, int height) {
        int column = 0;
        // The column is reset in the update clause at the start of every row, so turnAt sees the
        // column and row of each cell.
        for (int y = 0, row = 0; y < height; y += LAWN_SQUARE, row++, column = 0) {
            for (int x = 0; x < width; x += LAWN_SQUARE, column++) {
                // The wear is sampled at the centre of each square.
                int wear = wearOnThePath(x + LAWN_SQUARE / 2, y + LAWN_SQUARE / 2, width, height);
                square(graphics, x, y, LAWN_SQUARE, LAWN_SQUARE, wear, turnAt(column, row));
            }
        }
    }

    /**
     * {@link #lawn} cut from the top down to a band's height, the last row of squares cropped rather
     * than stretched.
     */
    static void lawnBand(GuiGraphicsExtractor graphics, int width, int height) {
        int column = 0;
        for (int y = 0, row = 0; y < height; y += LAWN_SQUARE, row++, column = 0) {
            for (int x = 0; x < width; x += LAWN_SQUARE, column++) {
                // Only the last row is short. At a height of 70, the rows start at 0, 32 and 64,
                // and the last one shows 6px.
                int shown = Math.min(LAWN_SQUARE, height - y);
                // The path is placed as if the lawn were twice the band's height.
                int wear = wearOnThePath(x + LAWN_SQUARE / 2, y + LAWN_SQUARE / 2, width, height * 2);
                squareCut(graphics, x, y, LAWN_SQUARE, LAWN_SQUARE, shown, wear, turnAt(column, row));
            }
        }
    }

    /** A short outlined strip of worn path, a cosmetic preview. */
    static void pathStrip(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // This is a ceiling division. A strip 50 wide and 16 high needs 4 squares, and the last
        // one is cut to 2px.
        int squares = Math.max(1, (width + height - 1) / height);
        for (int at = 0; at < squares; at++) {
            int left = x + at * height;
            // Symmetric wear, so the strip reads the same from either end: lightly worn at the tips,
            // most worn in the middle.
            int fromEnd = Math.min(at, squares - 1 - at);
            // With one or two squares every square is a tip, so the whole strip is drawn at stage
            // 2.
            int wear = fromEnd == 0 ? 2 : fromEnd == 1 ? 3 : MOST_WORN;
            square(graphics, left, y, height, x + width - left, wear, turnAt(at, y));
        }
        // The outline sits one pixel outside the strip, in half-transparent black.
        outline(graphics, x - 1, y - 1, width + 2, height + 2, 0x80000000);
    }

    /**
     * A slider's track: up to {@code stages} cells, each drawn at the wear {@link Slider#cellWear} gives
     * it for the value's fraction.
     */
    static void wornBar(GuiGraphicsExtractor graphics, int x, int y, int width, int height, double fraction, int stages) {
        int[] edges = cellEdges(width, stages);
        double[] wear = Slider.cellWear(edges.length - 1, fraction);
        // The last flat picture index of the grass erosion chain.
        int last = ErosionChain.lastFlatIndex(
                SurfaceFamily.GRASS);
        for (int at = 0; at + 1 < edges.length; at++) {
            int left = edges[at];
            int right = edges[at + 1];
            // Each cell is tiled with squares as wide as the bar is high, and the last square is
            // cut at the cell's right edge.
            for (int from = left; from < right; from += height) {
                grassAt(graphics, x + from, y, height, Math.min(height, right - from), wear[at], last, at);
            }
        }
    }

    /** A wear fraction to a chain step: -1 for no wear or no chain, else the fraction scaled to the last step. */
    static int pictureFor(double wear, int last) {
        if (wear <= 0 || last < 0) return -1;
        // A wear of 0.5 on a chain whose last index is 7 rounds 3.5 up to step 4. Wear above 1 is
        // capped at the last step.
        int placed = (int) Math.round(Math.min(1.0, wear) * last);
        return Math.max(0, placed);
    }

    /**
     * One bar cell: the vanilla grass top when unworn, otherwise the worn chain's picture; when neither
     * can be found, the lawn square for the nearest wear stage instead.
     */
    private static void grassAt(GuiGraphicsExtractor graphics, int x, int y, int size, int width, double wear, int last,
            int turn) {
        if (width <= 0 || size <= 0) return;
        SurfaceFamily grass = SurfaceFamily.GRASS;
        int step = pictureFor(wear, last);
        SurfaceFamily appearance = step < 0 ? grass : ErosionChain.familyAt(grass, step);
        int picture = step < 0 ? -1 : WearSteps.chainPicture(grass, step);
        TextureAtlasSprite icon = step < 0 ? grassTop()
                : appearance != null && picture >= 0
                ? WearTextures.icon(
                Blocks.GRASS_BLOCK, 0, grass, appearance, picture, turn)
                : null;
        if (icon == null) {
            // This falls back to the nearest lawn stage. For example, a wear of 0.6 gives
            // round(2.4), which is stage 2.
            square(graphics, x, y, size, width, (int) Math.round(Math.max(0.0, wear) * MOST_WORN), turn);
            return;
        }
        int shown = Math.min(width, size);
        // The sprite is drawn at full size and clipped, so a narrow cell is cropped rather than
        // squeezed. The scissor must be disabled again before returning.
        graphics.enableScissor(x, y, x + shown, y + size);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, icon, x, y, size, size,
                appearance == grass ? grassColor() : WHITE);
        graphics.disableScissor();
    }

    /** The vanilla grass top sprite from the block atlas, or null when it resolves to the missing texture. */
    private static TextureAtlasSprite grassTop() {
        TextureAtlasSprite top = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(Identifier.fromNamespaceAndPath("minecraft", "block/grass_block_top"));
        return top != null && !MissingTextureAtlasSprite
                .getLocation().equals(top.contents().name()) ? top : null;
    }

    /** A bar's cell edges: at most {@code stages} cells, never more than one per pixel, spread evenly. */
    static int[] cellEdges(int width, int stages) {
        // The cell count is kept between 1 and the width; a stage count of zero or less still
        // gives one cell. For a width of 100 and 3 stages, the edges are 0, 33, 66 and 100.
        int cells = Math.max(1, Math.min(stages, Math.max(1, width)));
        int[] edges = new int[cells + 1];
        for (int at = 0; at <= cells; at++) {
            edges[at] = at * width / cells;
        }
        return edges;
    }

    /** The dirt surface filling a rectangle, tiled on a 16px grid so it stays continuous across seams. */
    static void dirt(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1, boolean panel) {
        if (x1 <= x0 || y1 <= y0) return;
        compose();
        // The background and the panels use two brightnesses of the same dirt.
        Identifier dirt = panel ? dirtPanel : dirtBg;
        int size = DIRT_TILE_SIZE;
        // floorDiv keeps negative coordinates on the same 16px grid: -5 falls in the tile starting
        // at -16, where plain division would give 0 and shift the seam.
        for (int top = Math.floorDiv(y0, DIRT_TILE) * DIRT_TILE; top < y1; top += DIRT_TILE) {
            int from = Math.max(top, y0);
            int to = Math.min(top + DIRT_TILE, y1);
            for (int left = Math.floorDiv(x0, DIRT_TILE) * DIRT_TILE; left < x1; left += DIRT_TILE) {
                int start = Math.max(left, x0);
                int end = Math.min(left + DIRT_TILE, x1);
                // The source rectangle is scaled from GUI pixels to texture pixels, so a 32px pack
                // dirt is sampled at twice the offset and span (u 8 becomes 16). Max(1) keeps a
                // sliver from asking for a zero-wide source.
                blit(graphics, dirt, start, from, end - start, to - from,
                        (start - left) * size / (float) DIRT_TILE, (from - top) * size / (float) DIRT_TILE,
                        Math.max(1, (end - start) * size / DIRT_TILE), Math.max(1, (to - from) * size / DIRT_TILE),
                        size, size, WHITE);
            }
        }
    }

    /** The line's left edge, or -1 when the frame isn't compact or the line has no clean room. */
    static int lineLeft(SettingsGeometry.Frame frame) {
        if (!frame.compact) return -1;
        int x = (frame.width - LINE_WIDTH) / 2;
        // The line must leave a 4px clearance after the help button's right edge and before the
        // third header slot.
        boolean fits = x >= frame.help.x1 + LINE_CLEAR && x + LINE_WIDTH <= frame.headerSlots[2].x0 - LINE_CLEAR;
        return fits ? x : -1;
    }

    /**
     * The title: the compact one-line form centred in the header when it fits, otherwise the plain
     * wordmark at the frame's wordmark slot.
     */
    static void wordmark(GuiGraphicsExtractor graphics, SettingsGeometry.Frame frame) {
        int line = lineLeft(frame);
        if (line < 0) {
            wordmark(graphics,
                    frame.wordmark.x0, frame.wordmark.y0, frame.compact);
            return;
        }
        int y = frame.wordmark.y0;
        // The symbol is taken from the small wordmark sheet, which is 48x20: 32 wide and 20 high,
        // starting at u 8.
        blit(graphics, WORDMARK_SMALL, line, y, LINE_TRMT_WIDTH, 20,
                LINE_TRMT_U, 0, LINE_TRMT_WIDTH, 20, 48, 20, WHITE);
        // The words are taken from the large wordmark sheet, which is 80x34: a 58x9 strip at (10,
        // 20), lowered 6px to sit on the symbol's baseline. Symbol, gap and words together span
        // 93px.
        blit(graphics, WORDMARK, line + LINE_TRMT_WIDTH + LINE_GAP, y + LINE_WORD_DROP,
                LINE_WORD_WIDTH, LINE_WORD_HEIGHT,
                LINE_WORD_U, LINE_WORD_V, LINE_WORD_WIDTH, LINE_WORD_HEIGHT,
                80, 34, WHITE);
    }

    /** The whole wordmark picture at its own size, small or large. */
    static void wordmark(GuiGraphicsExtractor graphics, int x, int y, boolean compact) {
        int w = compact ? 48 : 80;
        int h = compact ? 20 : 34;
        blit(graphics, compact ? WORDMARK_SMALL : WORDMARK, x, y, w, h, 0, 0, w, h, w, h, WHITE);
    }

    /** One 16px icon from the settings sheet; a negative cell draws nothing. */
    static void settingsIcon(GuiGraphicsExtractor graphics, int cell, int x, int y) {
        if (cell < 0) return;
        final int cells = 8;
        final int size = 16;
        // Cell 10 is at u 32, v 16. The sheet holds 24 cells, 0..23.
        blit(graphics, ICONS, x, y, size, size, (cell % cells) * size, (cell / cells) * size, size, size, cells * size, 48, WHITE);
    }

    /** The tamper icon at 16px. */
    static void tamper(GuiGraphicsExtractor graphics, int x, int y) {
        blit(graphics, ICON, x, y, 16, 16, 0, 0, 16, 16, 16, 16, WHITE);
    }

    static void outline(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.outline(x, y, width, height, color);
    }
}
