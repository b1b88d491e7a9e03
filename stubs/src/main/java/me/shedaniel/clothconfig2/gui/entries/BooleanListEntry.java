// Stand-in for Cloth Config's BooleanListEntry: only what this mod calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A yes/no row: a button that flips the value. */
public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    private final boolean original;
    private boolean value;
    private final Consumer<Boolean> save;
    private final Component[] tooltip;
    private final Button toggle;

    /**
     * defaultValue is not used, so this row has no reset button, unlike Cloth Config's toggle
     * entry.
     */
    public BooleanListEntry(Component name, boolean value, Boolean defaultValue, Component[] tooltip, Consumer<Boolean> save,
            boolean requiresRestart) {
        super(name, requiresRestart);
        this.original = value;
        this.value = value;
        this.save = save;
        this.tooltip = tooltip;
        this.toggle = Button.builder(words(), pressed -> {
            this.value = !this.value;
            pressed.setMessage(words());
        }).bounds(0, 0, 150, 20).build();
    }

    private Component words() {
        return Component.literal(value ? "Yes" : "No");
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public void save() {
        saveTo(save, value);
    }

    @Override
    public List<AbstractWidget> widgets() {
        return List.of(toggle);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean isHovered, float delta) {
        super.extractRenderState(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, isHovered, delta);
        toggle.setPosition(x + entryWidth - 150, y);
        toggle.extractRenderState(graphics, mouseX, mouseY, delta);
        if (isHovered) note(graphics, Optional.ofNullable(tooltip), x, y + 22);
    }
}
