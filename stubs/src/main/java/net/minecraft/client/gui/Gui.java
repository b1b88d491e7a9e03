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
}
