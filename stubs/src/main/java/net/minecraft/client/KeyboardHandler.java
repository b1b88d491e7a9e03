// Stand-in for the game's KeyboardHandler: only what this mod calls.
package net.minecraft.client;

/** The client's keyboard: here only the clipboard, kept in memory. */
public class KeyboardHandler {
    private volatile String clipboard = "";

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String text) {
        clipboard = text == null ? "" : text;
    }
}
