// Stand-in for the game's ActiveTextCollector: only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.AbstractWidget;

/** Paints a widget's text; handed back by {@link GuiGraphicsExtractor#textRendererForWidget}. */
public final class ActiveTextCollector {
    public final GuiGraphicsExtractor graphics;
    public final AbstractWidget widget;

    ActiveTextCollector(GuiGraphicsExtractor graphics, AbstractWidget widget) {
        this.graphics = graphics;
        this.widget = widget;
    }
}
