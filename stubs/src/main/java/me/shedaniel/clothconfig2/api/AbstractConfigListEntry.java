// Stand-in for Cloth Config's AbstractConfigListEntry: only what this mod calls.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/** One row of a Cloth screen: a name, the widgets that edit its value, the value's error, and its saving. */
public abstract class AbstractConfigListEntry<T> {
    protected static final Font FONT = new Font();
    private final Component fieldName;
    private final boolean requiresRestart;
    /** Asks the screen to lay its rows out again (a list grew or shrank). */
    public Runnable relayout = () -> { };

    protected AbstractConfigListEntry(Component fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
        this.requiresRestart = requiresRestart;
    }

    public abstract T getValue();

    /** The value's refusal; empty when it may be saved. */
    public Optional<Component> getError() {
        return Optional.empty();
    }

    /** Hands the value to the row's save consumer. */
    public abstract void save();

    /** The widgets that hear input, for the screen to route keys and clicks to. */
    public abstract List<AbstractWidget> widgets();

    /** The row's height in pixels. */
    public int getItemHeight() {
        return 24;
    }

    /** Draws the row at (x, y), placing its widgets there. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean isHovered, float delta) {
        graphics.text(FONT, fieldName, x, y + 6, getError().isPresent() ? 0xFFFF5555 : 0xFFFFFFFF, true);
    }

    /** Shows the row's tooltip lines beside it. */
    protected static void note(GuiGraphicsExtractor graphics, Optional<Component[]> lines, int x, int y) {
        if (lines.isEmpty()) return;
        for (Component line : lines.get()) {
            graphics.text(FONT, line, x, y, 0xFFA0A0A0, false);
            y += 10;
        }
    }

    protected static <V> void saveTo(Consumer<V> consumer, V value) {
        if (consumer != null) consumer.accept(value);
    }
}
