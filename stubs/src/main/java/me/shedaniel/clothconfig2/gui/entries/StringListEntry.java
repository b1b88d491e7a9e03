// Stand-in for Cloth Config's StringListEntry: only what this mod calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** A text row: a box to type in, refused while the error supplier objects to what it holds. */
public class StringListEntry extends AbstractConfigListEntry<String> {
    private final String original;
    private final Consumer<String> save;
    private final Function<String, Optional<Component>> error;
    private final Component[] tooltip;
    private final EditBox box;

    /**
     * defaultValue is not used, so this row has no reset button, unlike Cloth Config's text entry.
     */
    public StringListEntry(Component name, String value, String defaultValue, Component[] tooltip, Consumer<String> save,
            Function<String, Optional<Component>> error, boolean requiresRestart) {
        super(name, requiresRestart);
        this.original = value;
        this.save = save;
        this.error = error;
        this.tooltip = tooltip;
        this.box = new EditBox(FONT, 0, 0, 148, 18, name);
        box.setMaxLength(999999);
        box.setValue(value);
    }

    @Override
    public String getValue() {
        return box.getValue();
    }

    @Override
    public Optional<Component> getError() {
        return error == null ? Optional.empty() : error.apply(getValue());
    }

    @Override
    public void save() {
        saveTo(save, getValue());
    }

    @Override
    public List<AbstractWidget> widgets() {
        return List.of(box);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean isHovered, float delta) {
        super.extractRenderState(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, isHovered, delta);
        box.setTextColor(getError().isPresent() ? 0xFFFF5555 : 0xFFE0E0E0);
        box.setPosition(x + entryWidth - 149, y + 1);
        box.extractRenderState(graphics, mouseX, mouseY, delta);
        Optional<Component> refused = getError();
        if (refused.isPresent()) {
            graphics.text(FONT, refused.get(), x, y + 22, 0xFFFF5555, false);
        } else if (isHovered) {
            note(graphics, Optional.ofNullable(tooltip), x, y + 22);
        }
    }
}
