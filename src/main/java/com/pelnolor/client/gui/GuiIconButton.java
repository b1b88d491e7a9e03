package com.pelnolor.client.gui;

import java.util.Arrays;

import com.pelnolor.client.settings.Canvas;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

/** A square button showing one cell of the settings icon sheet. */
final class GuiIconButton extends Button {

    /** The sheet's cell of the icon; -1 when the name is not on the sheet. */
    private final int cell;

    GuiIconButton(int x, int y, String icon, Runnable onPress) {
        super(x, y, ConfigScreens.WAY_BACK, ConfigScreens.WAY_BACK, Component.empty(), pressed -> onPress.run(),
                DEFAULT_NARRATION);
        this.cell = Arrays.asList(Canvas.ICONS).indexOf(icon);
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        extractDefaultSprite(graphics);
        if (cell < 0) return;
        int size = Canvas.ICON_CELL;
        int perRow = Canvas.ICON_ATLAS_WIDTH / size;
        // Centred: a 20-pixel button insets the 16-pixel icon by 2 on each side.
        graphics.blit(RenderPipelines.GUI_TEXTURED, WornPathArt.ICONS,
                getX() + (getWidth() - size) / 2, getY() + (getHeight() - size) / 2,
                (cell % perRow) * size, (cell / perRow) * size, size, size, size, size,
                Canvas.ICON_ATLAS_WIDTH, Canvas.ICON_ATLAS_HEIGHT, 0xFFFFFFFF);
    }
}
