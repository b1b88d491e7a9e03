// Stand-in for the game's AbstractSliderButton: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A slider over 0..1: a click or drag puts the handle under the mouse, the left and right keys nudge it. */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValue(double to) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, to));
        if (old != value) applyValue();
        updateMessage();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubled) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dx, double dy) {
        setValueFromMouse(event.x());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() != 80 && event.key() != 79) return false;
        setValue(value + (event.key() == 80 ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The game draws the track and handle from its gui sprites; this stub paints flat grey
        // boxes instead, keeping the 8-wide handle.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF2A2A2A);
        int at = getX() + (int) (value * (width - 8));
        graphics.fill(at, getY(), at + 8, getY() + height, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        extractScrollingStringOverContents(graphics.textRendererForWidget(this,
                GuiGraphicsExtractor.HoveredTextEffects.NONE), getMessage(), 2);
    }
}
