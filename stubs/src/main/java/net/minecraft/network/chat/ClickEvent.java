// Stand-in for the game's ClickEvent: only what this mod calls.
package net.minecraft.network.chat;

import java.net.URI;

/** What clicking a piece of text does. */
public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {
    }
}
