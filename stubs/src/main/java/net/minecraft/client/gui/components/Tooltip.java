// Stand-in for the game's Tooltip: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The words a widget shows when hovered. */
public final class Tooltip {
    public final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}
