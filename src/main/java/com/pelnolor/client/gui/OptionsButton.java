package com.pelnolor.client.gui;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.util.Translate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractStringWidget;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * A button to the mod's settings in the vanilla options screen, drawn as a grass block with a path across it,
 * placed right of the right-most widget of the top row when it fits, otherwise below it.
 */
public final class OptionsButton {

    /** The gap kept between the button and its neighbours. */
    static final int GAP = 4;

    /** The textures the icon is drawn of: grass's top and the dirt path's top. */
    static final Identifier GRASS = Identifier.withDefaultNamespace("textures/block/grass_block_top.png");

    static final Identifier PATH = Identifier.withDefaultNamespace("textures/block/dirt_path_top.png");

    /** The texture row the path strip starts at, and how many rows it covers. */
    static final int PATH_FROM = 5;

    static final int PATH_ROWS = 6;

    private OptionsButton() {
    }

    /** Where to set the button among {@code widgets} (each {x, y, width, height}) within the screen, as
     *  {x, y, size}, or null when nothing fits. The size is the height of the tallest top-row widget. */
    static int[] place(List<int[]> widgets, int screenWidth, int screenHeight) {
        if (widgets.isEmpty()) {
            return null;
        }
        // The top row is every widget at exactly the smallest y. A widget one pixel lower is not
        // in it.
        int top = Integer.MAX_VALUE;
        for (int[] w : widgets) {
            top = Math.min(top, w[1]);
        }
        int right = Integer.MIN_VALUE;
        int size = 0;
        for (int[] w : widgets) {
            if (w[1] != top) {
                continue;
            }
            right = Math.max(right, w[0] + w[2]);
            size = Math.max(size, w[3]);
        }
        // Beside the right-most widget of the top row: the first spot free of every neighbour...
        int x = right + GAP;
        int y = top;
        while (x + size <= screenWidth && taken(widgets, x, y, size)) {
            x += size + GAP;
        }
        if (x + size <= screenWidth) {
            return new int[] {x, y, size};
        }
        // ...or further down in that column, at the first free spot.
        x = Math.min(right + GAP, screenWidth - size);
        y = top + size + GAP;
        while (y + size <= screenHeight && taken(widgets, x, y, size)) {
            y += size + GAP;
        }
        // If the column runs off the bottom, no button is added.
        return y + size <= screenHeight ? new int[] {x, y, size} : null;
    }

    static boolean taken(List<int[]> widgets, int x, int y, int size) {
        for (int[] w : widgets) {
            // The comparisons are strict, so a rectangle that only touches an edge is not taken.
            if (x < w[0] + w[2] && x + size > w[0] && y < w[1] + w[3] && y + size > w[1]) {
                return true;
            }
        }
        return false;
    }

    /** Adds the button through {@code add} when {@code screen} is an {@link OptionsScreen}, the button is on,
     *  and a free spot was found among the visible widgets already on it. */
    public static void addTo(Screen screen, List<?> children, Consumer<AbstractWidget> add) {
        if (!(screen instanceof OptionsScreen) || !TrmtConfig.optionsButton) {
            return;
        }
        List<int[]> widgets = new ArrayList<>();
        for (Object each : children) {
            // Text widgets and hidden widgets are left out, so labels and invisible controls
            // neither block a spot nor set the row.
            if (!(each instanceof AbstractWidget) || each instanceof AbstractStringWidget
                    || !((AbstractWidget) each).visible) {
                continue;
            }
            AbstractWidget w = (AbstractWidget) each;
            widgets.add(new int[] {w.getX(), w.getY(), w.getWidth(), w.getHeight()});
        }
        int[] at = place(widgets, screen.width, screen.height);
        if (at == null) {
            return;
        }
        add.accept(new Icon(screen, at[0], at[1], at[2]));
    }

    /** The button itself, opening the settings screen when pressed. */
    static final class Icon extends Button {

        Icon(Screen options, int x, int y, int size) {
            super(x, y, size, size, Component.literal("TRMT: Reimagined"), pressed -> {
                Screen settings = ConfigScreens.open(options);
                // When no settings screen comes back, the options screen stays.
                if (settings != null) {
                    Minecraft.getInstance().gui.setScreen(settings);
                }
            }, DEFAULT_NARRATION);
            setTooltip(Tooltip.create(Component.literal("TRMT: Reimagined - "
                    + Translate.get("pelnolor.config.own.settings"))));
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
            extractDefaultSprite(graphics);
            // The tinted grass top, 16 pixels and centred, with a strip of path across it.
            int picture = 16;
            // The picture is centred. For example, a 20-pixel button insets it by 2 on each side.
            int x = getX() + (getWidth() - picture) / 2;
            int y = getY() + (getHeight() - picture) / 2;
            // The grass top texture is grey, so it is tinted. The path strip drawn next is not
            // tinted.
            graphics.blit(RenderPipelines.GUI_TEXTURED, GRASS, x, y, 0.0F, 0.0F,
                    picture, picture, picture, picture, 16, 16, WornPathArt.grassColor());
            // The strip is read from rows 5 to 10 of the path texture and drawn on the same rows,
            // so it lines up with the grass beneath it.
            graphics.blit(RenderPipelines.GUI_TEXTURED, PATH, x, y + PATH_FROM, 0.0F, PATH_FROM,
                    picture, PATH_ROWS, 16, PATH_ROWS, 16, 16);
        }
    }
}
