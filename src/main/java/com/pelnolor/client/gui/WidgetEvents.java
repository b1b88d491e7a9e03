package com.pelnolor.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Input the own screens hand to the game's widgets themselves, where the screen decides which
 * widget a click or a key belongs to.
 */
final class WidgetEvents {

    private WidgetEvents() { }

    /**
     * The per-tick hook of a screen that feeds its text fields by hand. On this game line a text
     * field blinks its caret by the clock and hears every key as it comes, so there is nothing to
     * pass on per tick; older lines ticked each field here.
     */
    static void hearTyping(Screen screen) {
        // Nothing waits between ticks on this line (see above).
    }

    /** A press of {@code button} at the screen spot (x, y), for a widget's {@code mouseClicked}. */
    static MouseButtonEvent click(int x, int y, int button) {
        return new MouseButtonEvent(x, y, button);
    }
}
