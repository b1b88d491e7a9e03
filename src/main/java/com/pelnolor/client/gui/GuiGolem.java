package com.pelnolor.client.gui;

import com.pelnolor.entity.GolemMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The golem's menu on screen: its row of slots above the player's inventory, on a plain panel.
 */
public class GuiGolem extends AbstractContainerScreen<GolemMenu> {
	/** the menu's slots reach y 109 + 16; the panel keeps 8 below them. */
	private static final int HEIGHT = 133;

	public GuiGolem(GolemMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageHeight = HEIGHT;
		// the player's rows start at y 51, so their name sits just above them.
		this.inventoryLabelY = 40;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
		super.extractBackground(graphics, mouseX, mouseY, partial);
		int x = leftPos, y = topPos;
		graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFFC6C6C6);
		graphics.outline(x, y, imageWidth, imageHeight, 0xFF555555);
		for (Slot slot : menu.slots) {
			// each slot is a sunken 18px square around its 16px item.
			graphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, 0xFF8B8B8B);
			graphics.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, 0xFFA8A8A8);
		}
	}
}
