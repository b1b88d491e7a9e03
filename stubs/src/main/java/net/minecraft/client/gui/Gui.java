// Stand-in for the game's Gui: only what this mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's screen holder: at most one screen open, sized to the scaled window. */
public class Gui {
    /** The scaled window size screens are laid out in (a 960×540 window at gui scale 2). */
    public static final int WIDTH = 480, HEIGHT = 270;

    private final Minecraft minecraft;
    private volatile Screen screen;
    /** How lit the "saving" words are now and a tick ago, 0..1; they fade in while the server saves. */
    private float autosaveIndicatorValue;
    private float lastAutosaveIndicatorValue;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The open screen; null in the game. */
    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (its {@code removed()}) and opens {@code next} (null: back to the game). */
    public void setScreen(Screen next) {
        Screen old = screen;
        if (old != null && old != next) old.removed();
        screen = next;
        if (next != null) next.init(minecraft, WIDTH, HEIGHT);
    }

    /** The "saving" words in the bottom right corner, drawn over the open screen while they are lit. */
    public void extractSavingIndicator(GuiGraphicsExtractor graphics, int width, int height) {
        float lit = Math.max(autosaveIndicatorValue, lastAutosaveIndicatorValue);
        if (lit <= 0.0F) return;
        String words = net.minecraft.client.resources.language.I18n.get("menu.savingLevel");
        int alpha = Math.max(8, Math.round(lit * 255.0F));
        graphics.text(minecraft.font, words, width - minecraft.font.width(words) - 5, height - 14, alpha << 24 | 0xFFFFFF, true);
    }
}
