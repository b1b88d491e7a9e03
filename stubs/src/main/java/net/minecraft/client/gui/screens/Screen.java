// Stand-in for the game's Screen: only what this mod calls.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public boolean isPauseScreen() {
        return true;
    }
}
