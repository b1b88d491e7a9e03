// Stand-in for the game's GuiGraphicsExtractor: only what this mod calls.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** Paints a screen straight into an image with Java2D: fills, text, blits and scissors, under a 2D pose. */
public class GuiGraphicsExtractor {
    /** What a widget's text does when hovered; the stand-in draws it plainly either way. */
    public enum HoveredTextEffects { NONE, TOOLTIP_ONLY, TOOLTIP_AND_CURSOR }

    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Shape> scissors = new ArrayDeque<>();
    /** Every text painted, in order, as a player reads it off the picture (the host prints it for {@code shot}). */
    public final java.util.List<String> texts = new java.util.ArrayList<>();

    public GuiGraphicsExtractor(BufferedImage image) {
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(Font.FACE);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Points the Java2D transform at the current pose. */
    private Graphics2D placed() {
        Matrix3x2f m = pose;
        g.setTransform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
        return g;
    }

    private static Color color(int argb) {
        return new Color(argb, true);
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        placed().setColor(color(argb));
        g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int top, int bottom) {
        placed().setPaint(new GradientPaint(0, y0, color(top), 0, y1, color(bottom)));
        g.fillRect(x0, y0, x1 - x0, y1 - y0);
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (text == null || (argb >>> 24) == 0) return;
        texts.add(text);
        int baseline = y + 8;
        placed();
        if (shadow) {
            g.setColor(color((argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2)));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(color(argb));
        g.drawString(text, x, baseline);
    }

    public void text(Font font, Component text, int x, int y, int argb, boolean shadow) {
        text(font, text.getString(), x, y, argb, shadow);
    }

    /** Clips later painting to the box (in screen units under the current pose), within any clip already on. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        Shape box = placed().getTransform().createTransformedShape(new Rectangle(x0, y0, x1 - x0, y1 - y0));
        Shape outer = scissors.peek();
        if (outer != null) {
            java.awt.geom.Area both = new java.awt.geom.Area(outer);
            both.intersect(new java.awt.geom.Area(box));
            box = both;
        }
        scissors.push(box);
        g.setTransform(new AffineTransform());
        g.setClip(box);
    }

    public void disableScissor() {
        scissors.pop();
        g.setTransform(new AffineTransform());
        g.setClip(scissors.peek());
    }

    /** Draws the region (u, v, uWidth, vHeight) of a texture of size textureWidth × textureHeight into (x, y, width, height), tinted. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight, int tint) {
        BufferedImage picture = host.Pictures.of(texture);
        float sx = picture.getWidth() / (float) textureWidth, sy = picture.getHeight() / (float) textureHeight;
        paint(picture, Math.round(u * sx), Math.round(v * sy), Math.max(1, Math.round(uWidth * sx)),
                Math.max(1, Math.round(vHeight * sy)), x, y, width, height, tint);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(pipeline, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight, 0xFFFFFFFF);
    }

    /** A gui sprite {@code ns:path} is the file {@code ns:textures/gui/sprites/path.png}. */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int tint) {
        BufferedImage picture = host.Pictures.of(sprite.withPath("textures/gui/sprites/" + sprite.getPath() + ".png"));
        paint(picture, 0, 0, picture.getWidth(), picture.getHeight(), x, y, width, height, tint);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
        blitSprite(pipeline, sprite, x, y, width, height, 0xFFFFFFFF);
    }

    public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height, int tint) {
        // an atlas sprite carries no picture here: it shows as the placeholder a missing texture does
        BufferedImage picture = host.Pictures.of(Identifier.withDefaultNamespace("textures/missing.png"));
        paint(picture, 0, 0, picture.getWidth(), picture.getHeight(), x, y, width, height, tint);
    }

    private void paint(BufferedImage picture, int u, int v, int uw, int vh, int x, int y, int width, int height, int tint) {
        u = Math.floorMod(u, picture.getWidth());
        v = Math.floorMod(v, picture.getHeight());
        uw = Math.min(uw, picture.getWidth() - u);
        vh = Math.min(vh, picture.getHeight() - v);
        BufferedImage part = new BufferedImage(uw, vh, BufferedImage.TYPE_INT_ARGB);
        for (int py = 0; py < vh; py++) {
            for (int px = 0; px < uw; px++) {
                part.setRGB(px, py, multiply(picture.getRGB(u + px, v + py), tint));
            }
        }
        placed().setComposite(AlphaComposite.SrcOver);
        g.drawImage(part, x, y, width, height, null);
    }

    private static int multiply(int a, int b) {
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            out |= (((a >>> shift) & 0xFF) * ((b >>> shift) & 0xFF) / 255) << shift;
        }
        return out;
    }

    /** An item's 16px icon: its picture {@code ns:textures/item/<path>.png} (the placeholder when the pack lacks it). */
    public void item(net.minecraft.world.item.ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Identifier id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem());
        BufferedImage picture = host.Pictures.of(id.withPath("textures/item/" + id.getPath() + ".png"));
        paint(picture, 0, 0, picture.getWidth(), picture.getHeight(), x, y, 16, 16, 0xFFFFFFFF);
    }

    /** Starts a new layer over what is drawn; painting here is already in order, so nothing to do. */
    public void nextStratum() {
    }

    /** The text painter a widget draws its message with. */
    public ActiveTextCollector textRendererForWidget(AbstractWidget widget, HoveredTextEffects effects) {
        return new ActiveTextCollector(this, widget);
    }

    /**
     * An entity drawn into the box (x0, y0)-(x1, y1): models are not rebuilt here, so its bounding box is painted
     * at the scale, as the placeholder a missing texture shows, centred on the box.
     */
    public void entity(net.minecraft.client.renderer.entity.state.EntityRenderState state, float scale,
            org.joml.Vector3f translation, org.joml.Quaternionf rotation, org.joml.Quaternionf cameraOrientation,
            int x0, int y0, int x1, int y1) {
        int w = Math.max(1, Math.round(state.boundingBoxWidth * scale)), h = Math.max(1, Math.round(state.boundingBoxHeight * scale));
        int cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
        BufferedImage picture = host.Pictures.of(Identifier.withDefaultNamespace("textures/missing.png"));
        paint(picture, 0, 0, picture.getWidth(), picture.getHeight(), cx - w / 2, cy - h / 2, w, h, 0xFFFFFFFF);
    }
}
