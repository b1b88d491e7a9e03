// Stand-in for Cloth Config's ClothConfigScreen: only what this mod calls.
package me.shedaniel.clothconfig2.gui;

import java.awt.image.BufferedImage;
import java.util.List;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * A Cloth screen: a tab button a category along the top, the chosen category's rows below (the wheel scrolls
 * them), and save and cancel at the bottom. Save is refused while a row has an error.
 */
public class ClothConfigScreen extends Screen {
    private static final int TOP = 48;
    private final Screen parent;
    private final List<ConfigCategory> categories;
    private final Runnable savingRunnable;
    private int tab;
    private int scroll;
    private Button save;

    public ClothConfigScreen(Screen parent, Component title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
    }

    private List<AbstractConfigListEntry<?>> rows() {
        return categories.isEmpty() ? List.of() : categories.get(tab).getEntries();
    }

    @Override
    protected void init() {
        int x = 8;
        for (int i = 0; i < categories.size(); i++) {
            int at = i;
            Component name = categories.get(i).getCategoryKey();
            int w = font.width(name) + 10;
            Button button = addRenderableWidget(Button.builder(name, pressed -> {
                tab = at;
                scroll = 0;
                init(width, height);
            }).bounds(x, 22, w, 20).build());
            button.active = i != tab;
            x += w + 2;
        }
        for (AbstractConfigListEntry<?> row : rows()) {
            row.relayout = () -> init(width, height);
            for (AbstractWidget widget : row.widgets()) addWidget(widget);
        }
        save = addRenderableWidget(Button.builder(Component.literal("Save & Quit"), pressed -> saveAll())
                .bounds(width / 2 - 154, height - 26, 150, 20).build());
        addRenderableWidget(Button.builder(Component.literal(I18n.get("gui.cancel")), pressed -> onClose())
                .bounds(width / 2 + 4, height - 26, 150, 20).build());
        // the rows place their widgets as they draw: one dry draw puts them where clicks will look for them
        extractRenderState(new GuiGraphicsExtractor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)), -1, -1, 0.0F);
    }

    private boolean refused() {
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> row : category.getEntries()) if (row.getError().isPresent()) return true;
        }
        return false;
    }

    /**
     * Saving here ignores requiresRestart: every row is saved and the parent screen comes straight
     * back, where Cloth Config shows a screen asking for a restart when a row that requires one
     * was changed.
     */
    private void saveAll() {
        if (refused()) return;
        for (ConfigCategory category : categories) {
            for (AbstractConfigListEntry<?> row : category.getEntries()) row.save();
        }
        if (savingRunnable != null) savingRunnable.run();
        minecraft.gui.setScreen(parent);
    }

    /**
     * Closing returns to the parent at once and drops any edits, where Cloth Config first asks for
     * confirmation when rows were edited.
     */
    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        scroll = Math.max(0, scroll - (int) Math.signum(vertical) * 24);
        init(width, height);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        save.active = !refused();
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.text(font, title, width / 2 - font.width(title) / 2, 8, 0xFFFFFFFF, true);
        graphics.enableScissor(0, TOP, width, height - 32);
        int y = TOP - scroll;
        List<AbstractConfigListEntry<?>> rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            AbstractConfigListEntry<?> row = rows.get(i);
            int h = row.getItemHeight();
            // rows scrolled out of the list's window neither draw nor take clicks
            boolean shown = y + h > TOP && y < height - 32;
            for (AbstractWidget widget : row.widgets()) widget.visible = shown;
            boolean over = mouseX >= 8 && mouseX < width - 8 && mouseY >= y && mouseY < y + h;
            row.extractRenderState(graphics, i, y, 16, width - 32, h, mouseX, mouseY, over, partialTick);
            y += h;
        }
        graphics.disableScissor();
    }
}
