package com.pelnolor.client.gui;

import com.pelnolor.client.settings.Canvas;
import com.pelnolor.client.settings.ColorMath;
import com.pelnolor.client.settings.HoverText;
import com.pelnolor.client.settings.Slider;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/**
 * The settings-screen face of {@link Canvas}, drawn with gui graphics.
 * <p>
 * A shape drawn after text or a picture opens a new stratum, so it lands on
 * top of what came before it.
 */
final class SettingsCanvas implements Canvas {
    /**
     * Picture reference for the tamper warning.
     */
    static final String TAMPER = "tamper";

    private final Minecraft mc;
    private final Font font;
    private final int screenWidth;
    private final int screenHeight;

    private GuiGraphicsExtractor graphics;
    /**
     * Each entry is already intersected with the one below it, so the top is always the effective
     * clip.
     */
    private final Deque<int[]> clips = new ArrayDeque<>();

    /**
     * The hover asked for this frame, held until {@link #drawHover()} paints
     * it last.
     */
    private List<String> hoverLines;
    private int hoverX;
    private int hoverY;

    /**
     * Whether text or a picture was drawn since the last stratum, so the
     * next shape must open a new one.
     */
    private boolean textDrawn;

    SettingsCanvas(Minecraft mc, int screenWidth, int screenHeight) {
        this.mc = mc;
        this.font = mc.font;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * The frame to draw this frame into.
     *
     * @param frame gui graphics for the current frame
     */
    SettingsCanvas frame(GuiGraphicsExtractor frame) {
        this.graphics = frame;
        this.clips.clear();
        // Starts true so the first shape of a frame opens a stratum above whatever the screen drew
        // before this canvas.
        this.textDrawn = true;
        return this;
    }

    /**
     * Note that text was drawn, so the next shape opens a new stratum.
     * Called by callers that draw straight into the frame.
     */
    void drewText() {
        this.textDrawn = true;
    }

    /**
     * Back-to-back shapes share one stratum. A new one is opened only after text or a picture.
     */
    private void over() {
        if (this.textDrawn && this.graphics != null) {
            this.textDrawn = false;
            this.graphics.nextStratum();
        }
    }

    /**
     * The frame, for paint that is not expressible as canvas calls.
     *
     * @return the open frame
     */
    GuiGraphicsExtractor graphics() {
        return this.graphics;
    }

    @Override
    public void fill(int x0, int y0, int x1, int y1, int argb) {
        // Empty or inverted rectangles draw nothing and open no stratum.
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        over();
        this.graphics.fill(x0, y0, x1, y1, argb);
    }

    @Override
    public void panel(int x0, int y0, int x1, int y1) {
        over();
        WornPathArt.dirt(this.graphics, x0, y0, x1, y1, true);
    }

    /**
     * Tile the dirt face edge to edge, without the panel trim.
     *
     * @param x0 left edge
     * @param y0 top edge
     * @param x1 right edge
     * @param y1 bottom edge
     */
    void background(int x0, int y0, int x1, int y1) {
        over();
        WornPathArt.dirt(this.graphics, x0, y0, x1, y1, false);
    }

    /**
     * A four-corner gradient. When the colours change across, it is filled
     * column by column, each column a vertical gradient.
     */
    @Override
    public void gradient(int x0, int y0, int x1, int y1, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        over();
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        // Colours that do not change across need only one vertical gradient. Otherwise there is
        // one call per pixel column.
        if (topLeft == topRight && bottomLeft == bottomRight) {
            this.graphics.fillGradient(x0, y0, x1, y1, topLeft, bottomLeft);
            return;
        }
        int width = x1 - x0;
        for (int column = 0; column < width; column++) {
            // For width 5 the columns get 0, 0.25, 0.5, 0.75 and 1, so the outer columns carry the
            // exact corner colours. Width 1 avoids dividing by zero.
            float across = width == 1 ? 0.0F : (float) column / (float) (width - 1);
            this.graphics.fillGradient(
                    x0 + column,
                    y0,
                    x0 + column + 1,
                    y1,
                    mixArgb(topLeft, topRight, across),
                    mixArgb(bottomLeft, bottomRight, across)
            );
        }
    }

    /**
     * Blend two ARGB colours, alpha along with the rest.
     *
     * @param from  the colour at t = 0
     * @param to    the colour at t = 1
     * @param t     position across the ramp, 0 to 1
     * @return the blend
     */
    static int mixArgb(int from, int to, float t) {
        // t outside 0..1 is clamped to the nearer end.
        float amount = Math.max(0.0F, Math.min(1.0F, t));
        // The unsigned shift reads alpha 0xFF as 255, not -1. From alpha 0 to 255 at t = 0.5 gives
        // round(127.5) = 128.
        int alpha = Math.round((from >>> 24) + ((to >>> 24) - (from >>> 24)) * amount);
        // The mask keeps the RGB blend out of the alpha byte.
        return (alpha << 24) | (ColorMath.mix(from & 0xFFFFFF, to & 0xFFFFFF, amount) & 0xFFFFFF);
    }

    @Override
    public void text(String text, int x, int y, int argb, boolean shadow) {
        this.graphics.text(this.font, text, x, y, argb, shadow);
        drewText();
    }

    /**
     * Paint text scaled, with a shadow.
     *
     * @param text  the string
     * @param x     left edge before scaling
     * @param y     top edge before scaling
     * @param argb  the colour
     * @param scale the scale factor
     */
    @Override
    public void text(String text, int x, int y, int argb, float scale) {
        // Translating before scaling keeps x and y in screen pixels, so only the glyphs grow.
        this.graphics.pose().pushMatrix();
        this.graphics.pose().translate(x, y);
        this.graphics.pose().scale(scale, scale);
        this.graphics.text(this.font, text, 0, 0, argb, true);
        this.graphics.pose().popMatrix();
        drewText();
    }

    @Override
    public int width(String text) {
        return this.font.width(text);
    }

    @Override
    public int lineHeight() {
        return this.font.lineHeight;
    }

    @Override
    public String trim(String text, int width) {
        if (text == null) {
            return "";
        }
        // Text that fits is returned unchanged. Otherwise room for "..." is taken off the width
        // first.
        if (this.font.width(text) <= width) {
            return text;
        }
        // Clamped at zero, so a width narrower than "..." yields "..." alone, which is still wider
        // than asked.
        return this.font.plainSubstrByWidth(text, Math.max(0, width - this.font.width("..."))) + "...";
    }

    @Override
    public void pushClip(int x0, int y0, int x1, int y1) {
        int[] clip = new int[] {x0, y0, x1, y1};
        int[] outer = this.clips.peek();
        if (outer != null) {
            // A nested clip is cut down to its enclosing one, so it can never widen what is
            // visible.
            clip = new int[] {Math.max(x0, outer[0]), Math.max(y0, outer[1]), Math.min(x1, outer[2]),
                    Math.min(y1, outer[3])};
        }
        this.clips.push(clip);
        // A disjoint intersection would have right below left. Math.max collapses it to zero area
        // instead.
        this.graphics.enableScissor(clip[0], clip[1], Math.max(clip[0], clip[2]), Math.max(clip[1], clip[3]));
    }

    @Override
    public void popClip() {
        // A pop with nothing pushed does nothing and does not call disableScissor.
        if (this.clips.isEmpty()) {
            return;
        }
        this.clips.pop();
        this.graphics.disableScissor();
    }

    @Override
    public void icon(String name, int x, int y) {
        over();
        WornPathArt.settingsIcon(this.graphics, Canvas.iconCell(name), x, y);
    }

    /**
     * Lay a picture down: a scaled copy of another picture, a slider piece,
     * a surface family, a chooser picture, the tamper warning, a settings
     * picture, a block, or an item.
     */
    @Override
    public void picture(Object ref, int x, int y) {
        over();
        if (ref instanceof Canvas.Scaled scaled) {
            // Pictures are drawn at sixteen pixels; scale around that.
            float by = scaled.size / 16.0F;
            this.graphics.pose().pushMatrix();
            this.graphics.pose().translate(x, y);
            this.graphics.pose().scale(by, by);
            // Drawn at the origin of the scaled pose, so every kind of picture below can be scaled
            // this way.
            picture(scaled.ref, 0, 0);
            this.graphics.pose().popMatrix();
        } else if (ref instanceof Slider.Piece piece) {
            if ("bar".equals(piece.name)) {
                WornPathArt.wornBar(this.graphics, x, y, piece.width, piece.height, piece.fraction, piece.stages);
            } else {
                // Drawn through fill(), so these go through the stratum check like any other
                // shape.
                fill(x, y, x + piece.width, y + piece.height, 0xFF000000);
                fill(x + 1, y + 1, x + piece.width - 1, y + piece.height - 1, 0xFFA0A0A0);
                fill(x + 1, y + piece.height - 2, x + piece.width - 1, y + piece.height - 1, 0xFF555555);
            }
        } else if (ref instanceof SurfaceFamily) {
            Object shown = WearIcons.familyPicture((SurfaceFamily) ref);
            if (shown != null) {
                picture(shown, x, y);
            }
        } else if (ref instanceof ChooserPictures.Picture) {
            ((ChooserPictures.Picture) ref).draw(this.graphics, x, y);
            afterPicture();
        } else if (TAMPER.equals(ref)) {
            WornPathArt.tamper(this.graphics, x, y);
        } else if (SettingsPictures.draws(ref)) {
            // Checked before the block and item lookups below.
            SettingsPictures.draw(this.graphics, ref, x, y);
            afterPicture();
        } else if (ref instanceof Block) {
            Object shown = SettingsPictures.blockPicture((Block) ref);
            if (shown != null) {
                picture(shown, x, y);
            }
        } else {
            ItemStack stack = null;
            if (ref instanceof ItemStack) {
                stack = (ItemStack) ref;
            } else if (ref instanceof Item) {
                stack = new ItemStack((Item) ref);
            }
            // Empty stacks and air draw nothing.
            if (stack == null || stack.isEmpty() || stack.getItem() == Items.AIR) {
                return;
            }
            // The icon is looked up by the item's registry id.
            WearIcons.drawIcon(
                    this.graphics,
                    String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())),
                    stack,
                    x,
                    y
            );
            afterPicture();
        }
    }

    private void afterPicture() {
        // A shape drawn after a picture must land on top of it.
        this.textDrawn = true;
    }

    /**
     * Ask for these lines to be hovering. The last call in a frame wins;
     * it is drawn by {@link #drawHover()} once everything else is in.
     */
    @Override
    public void hover(List<String> lines, int x, int y) {
        // A copy, so the caller may reuse or change its list afterwards.
        this.hoverLines = new ArrayList<>(lines);
        this.hoverX = x;
        this.hoverY = y;
    }

    /**
     * Paint what was asked, last of all.
     */
    void drawHover() {
        if (this.hoverLines == null || this.hoverLines.isEmpty()) {
            return;
        }
        // Laid out against the whole screen, not the current clip.
        HoverText.Box box = HoverText.box(this, this.hoverLines, this.hoverX, this.hoverY, this.screenWidth, this.screenHeight);
        // The hover's backing must open a stratum above everything drawn so far.
        this.textDrawn = true;
        HoverText.draw(this, box);
        // Cleared once painted, so a hover not asked for again next frame disappears.
        this.hoverLines = null;
    }

    /**
     * Translated text for a key.
     */
    @Override
    public String words(String key, Object... args) {
        return I18n.get(key, args);
    }
}
