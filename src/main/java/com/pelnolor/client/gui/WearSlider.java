/*
 * Wraps the game's slider so its 0..1 position maps to whole numbers in [min, max]: the
 * constructor sets the position from the starting value, each move snaps the position onto a whole
 * value before reporting it, and drawing places the handle from that same position.
 */
package com.pelnolor.client.gui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** An integer slider over {@code [min, max]} drawn as a worn bar; each move snaps
 * to a whole value and hands it to {@code moved}. */
final class WearSlider extends AbstractSliderButton {

    private static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier HANDLE_LIT =
            Identifier.withDefaultNamespace("widget/slider_handle_highlighted");

    private final int min;
    private final int max;
    private final IntConsumer moved;

    WearSlider(int width, int height, int min, int max, int at, IntConsumer moved) {
        super(0, 0, width, height, Component.empty(), fraction(at, min, max));
        this.min = min;
        this.max = max;
        this.moved = moved;
        // The label is set here, after min and max are assigned, because current() reads them.
        updateMessage();
    }

    /** Where {@code at} sits on the slider's 0..1, clamped into {@code [min, max]}. */
    static double fraction(int at, int min, int max) {
        // An empty or reversed range pins the handle at the start rather than dividing by zero or
        // a negative span.
        if (max <= min) {
            return 0.0;
        }
        return (double) (ConfigWords.clamp(at, min, max) - min) / (max - min);
    }

    /** The whole value under the handle. */
    int current() {
        // Rounds to the nearest stop; in [0, 10], value 0.64 gives 6.4, so 6.
        return min + (int) Math.round(value * (max - min));
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal(String.valueOf(current())));
    }

    @Override
    protected void applyValue() {
        // Snapping makes the handle jump between stops; 0.64 in [0, 10] becomes 0.6 before 6 is
        // passed on.
        value = fraction(current(), min, max);
        moved.accept(current());
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        WornPathArt.wornBar(graphics, getX(), getY(), getWidth(), getHeight(), value, 6);
        graphics.outline(getX(), getY(), getWidth(), getHeight(),
                isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isHoveredOrFocused() ? HANDLE_LIT : HANDLE,
                getX() + (int) (value * (getWidth() - 8)), getY(), 8, getHeight());
        extractScrollingStringOverContents(graphics.textRendererForWidget(this,
                GuiGraphicsExtractor.HoveredTextEffects.NONE), getMessage(), 2);
        handleCursor(graphics);
    }
}
