package com.pelnolor.client.gui;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import me.shedaniel.clothconfig2.gui.entries.AbstractTextFieldListListEntry;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * List row that pairs a text field with an icon: the item stack the text
 * names, or that mob's picture.
 *
 * Stacks are resolved again only when the text changes, since the list
 * re-renders every frame. Text that resolves to nothing draws no icon.
 */
public final class IconListEntry extends AbstractTextFieldListListEntry<String, IconListEntry.Cell, IconListEntry> {

    /** Fixed leading space for a drawn icon — the widget narrows to what is left. */
    static final int ICON_ROOM = 18;
    private final ConfigLayout.Icons kind;

    public IconListEntry(Component name, List<String> value, Supplier<Optional<Component[]>> tooltip,
                         Consumer<List<String>> save, Supplier<List<String>> defaults, Component resetKey,
                         ConfigLayout.Icons kind) {
        // Cell::new is the factory the list uses to build one Cell per value.
        super(name, value, false, tooltip, save, defaults, resetKey, false, true, true, Cell::new);
        this.kind = kind;
        setAddTooltip(Component.translatable("text.cloth-config.list.add"));
        setRemoveTooltip(Component.translatable("text.cloth-config.list.remove"));
    }

    @Override
    public IconListEntry self() {
        return this;
    }

    public static final class Cell extends AbstractTextFieldListCell<String, Cell, IconListEntry> {

        private String lastText;
        private ItemStack icon = ItemStack.EMPTY;

        public Cell(String value, IconListEntry outer) {
            super(value, outer);
        }

        @Override
        protected String substituteDefault(String value) {
            // Null becomes the empty string, so the widget never holds null.
            return value == null ? "" : value;
        }

        protected boolean isValidText(String text) {
            return true;
        }

        @Override
        public String getValue() {
            // The value is read straight from the widget, so edits count without a separate copy
            // to keep in step.
            return widget.getValue();
        }

        public Optional<Component> getError() {
            return Optional.empty();
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int index, int y, int x, int entryWidth,
                                       int entryHeight, int mouseX, int mouseY, boolean isSelected, float delta) {
            // The widget is shifted right and narrowed by ICON_ROOM, so the icon drawn at x gets
            // its own 18 px and never overlaps the text.
            super.extractRenderState(graphics, index, y, x + ICON_ROOM, entryWidth - ICON_ROOM, entryHeight,
                    mouseX, mouseY, isSelected, delta);
            String text = widget.getValue();

            // Mob pictures are drawn from the current text on every frame and skip the stack cache
            // below, so lastText and icon are never set for this kind.
            if (listListEntry.kind == ConfigLayout.Icons.MOB) {
                MobPictures.draw(graphics, text, x, y + 2);
                return;
            }

            // lastText starts null, so the first frame always resolves once, even for empty text.
            // After that, resolve runs only when the text differs.
            if (lastText == null || !lastText.equals(text)) {
                lastText = text;
                icon = resolve(listListEntry.kind, text);
            }
            if (icon.isEmpty()) {
                return;
            }
            // Drawn through the shared icon pipeline.
            WearIcons.drawIcon(graphics, lastText.trim(), icon, x, y + 2);
        }
    }

    /**
     * Resolves the row's text to a stack for the given icon kind.
     */
    static ItemStack resolve(ConfigLayout.Icons kind, String raw) {
        return ConfigIcons.resolve(kind, raw);
    }
}
