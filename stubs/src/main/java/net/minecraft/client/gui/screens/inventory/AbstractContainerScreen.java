// Stand-in for the game's AbstractContainerScreen: only what this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * A menu's screen: a panel {@code imageWidth × imageHeight} centred on the screen, the menu's slots with their
 * items on it, and the title and the player's inventory named over their parts.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** The backdrop and panel (the screen's own), then each slot's item, then the labels, then the widgets. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        }
        extractLabels(graphics, mouseX, mouseY);
    }

    /** The title and the inventory's name, in panel coordinates. */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, leftPos + titleLabelX, topPos + titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, leftPos + inventoryLabelX, topPos + inventoryLabelY, 0xFF404040, false);
    }

    /** A left click on a slot goes to the server, whose menu does it; the screen's menu shows what came of it. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled)) {
            return true;
        }
        for (int at = 0; at < menu.slots.size(); at++) {
            Slot slot = menu.slots.get(at);
            if (event.button() == 0 && event.x() >= leftPos + slot.x && event.x() < leftPos + slot.x + 16
                    && event.y() >= topPos + slot.y && event.y() < topPos + slot.y + 16) {
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, at, minecraft.player);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
