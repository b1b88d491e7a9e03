// Stand-in for the game's AbstractStringWidget: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** A widget that is only words (a label). */
public abstract class AbstractStringWidget extends AbstractWidget {
    protected AbstractStringWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(FONT, getMessage().getString(), getX(), getY(), 0xFFFFFFFF, true);
    }
}
