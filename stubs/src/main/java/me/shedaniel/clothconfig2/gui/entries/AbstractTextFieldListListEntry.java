// Stand-in for Cloth Config's AbstractTextFieldListListEntry: only what this mod calls.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** A list row: one text box a line, a button that adds a line and one by each line that removes it. */
public abstract class AbstractTextFieldListListEntry<T, C extends AbstractTextFieldListListEntry.AbstractTextFieldListCell<T, C, SELF>,
        SELF extends AbstractTextFieldListListEntry<T, C, SELF>> extends AbstractConfigListEntry<List<T>> {
    private static final int LINE = 22;
    private final List<T> original;
    private final Supplier<Optional<Component[]>> tooltip;
    private final Consumer<List<T>> save;
    private final boolean insertInFront;
    private final BiFunction<T, SELF, C> createNewCell;
    protected final List<C> cells = new ArrayList<>();
    private final Button add;
    private final List<Button> removers = new ArrayList<>();

    /**
     * defaultExpanded, defaultValue, resetButtonKey and deleteButtonEnabled are taken but never
     * used, so in this stub the list always shows all its lines, has no reset button and gives
     * every line a remove button, whereas Cloth Config's list entry can be folded, can be reset to
     * its default and hides the remove buttons when deletion is turned off.
     */
    protected AbstractTextFieldListListEntry(Component fieldName, List<T> value, boolean defaultExpanded,
            Supplier<Optional<Component[]>> tooltipSupplier, Consumer<List<T>> saveConsumer, Supplier<List<T>> defaultValue,
            Component resetButtonKey, boolean requiresRestart, boolean deleteButtonEnabled, boolean insertInFront,
            BiFunction<T, SELF, C> createNewCell) {
        super(fieldName, requiresRestart);
        this.original = new ArrayList<>(value);
        this.tooltip = tooltipSupplier;
        this.save = saveConsumer;
        this.insertInFront = insertInFront;
        this.createNewCell = createNewCell;
        this.add = Button.builder(Component.literal("+"), pressed -> addCell()).bounds(0, 0, 20, 20).build();
        for (T each : value) cells.add(createNewCell.apply(each, self()));
        for (int i = 0; i < cells.size(); i++) removers.add(remover());
    }

    public abstract SELF self();

    public void setAddTooltip(Component tooltip) {
        add.setTooltip(Tooltip.create(tooltip));
    }

    public void setRemoveTooltip(Component tooltip) {
        for (Button each : removers) each.setTooltip(Tooltip.create(tooltip));
    }

    private Button remover() {
        Button[] made = new Button[1];
        made[0] = Button.builder(Component.literal("\u00d7"), pressed -> {
            int at = removers.indexOf(made[0]);
            if (at >= 0) {
                removers.remove(at);
                cells.remove(at);
                relayout.run();
            }
        }).bounds(0, 0, 20, 20).build();
        return made[0];
    }

    private void addCell() {
        C cell = createNewCell.apply(null, self());
        if (insertInFront) {
            cells.add(0, cell);
            removers.add(0, remover());
        } else {
            cells.add(cell);
            removers.add(remover());
        }
        relayout.run();
    }

    @Override
    public List<T> getValue() {
        List<T> out = new ArrayList<>();
        for (C cell : cells) out.add(cell.getValue());
        return out;
    }

    @Override
    public Optional<Component> getError() {
        for (C cell : cells) {
            Optional<Component> refused = cell.getError();
            if (refused.isPresent()) return refused;
        }
        return Optional.empty();
    }

    @Override
    public void save() {
        saveTo(save, getValue());
    }

    @Override
    public List<AbstractWidget> widgets() {
        List<AbstractWidget> out = new ArrayList<>();
        out.add(add);
        for (int i = 0; i < cells.size(); i++) {
            out.add(cells.get(i).widget);
            out.add(removers.get(i));
        }
        return out;
    }

    @Override
    public int getItemHeight() {
        return LINE + cells.size() * LINE + 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
            int mouseX, int mouseY, boolean isHovered, float delta) {
        super.extractRenderState(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, isHovered, delta);
        add.setPosition(x + entryWidth - 20, y);
        add.extractRenderState(graphics, mouseX, mouseY, delta);
        if (isHovered) note(graphics, tooltip == null ? Optional.empty() : tooltip.get(), x + 8, y + 12);
        for (int i = 0; i < cells.size(); i++) {
            int rowY = y + LINE + i * LINE;
            cells.get(i).extractRenderState(graphics, i, rowY, x + 12, entryWidth - 36, LINE, mouseX, mouseY, false, delta);
            removers.get(i).setPosition(x + entryWidth - 20, rowY);
            removers.get(i).extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    /** One line of the list: a text box holding it. */
    public abstract static class AbstractTextFieldListCell<T, SELF extends AbstractTextFieldListCell<T, SELF, OUTER>,
            OUTER extends AbstractTextFieldListListEntry<T, SELF, OUTER>> {
        protected final EditBox widget;
        protected final OUTER listListEntry;

        protected AbstractTextFieldListCell(T value, OUTER listListEntry) {
            this.listListEntry = listListEntry;
            this.widget = new EditBox(new net.minecraft.client.gui.Font(), 0, 0, 100, 18, Component.empty());
            widget.setMaxLength(999999);
            widget.setValue(String.valueOf(substituteDefault(value)));
        }

        protected abstract T substituteDefault(T value);

        public abstract T getValue();

        public Optional<Component> getError() {
            return Optional.empty();
        }

        /** Places and draws the line's box at (x, y), entryWidth wide. */
        public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth, int entryHeight,
                int mouseX, int mouseY, boolean isSelected, float delta) {
            widget.setPosition(x + 1, y + 1);
            widget.setWidth(Math.max(10, entryWidth - 2));
            widget.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }
}
