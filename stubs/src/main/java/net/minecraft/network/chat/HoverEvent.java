// Stand-in for the game's HoverEvent: only what this mod calls.
package net.minecraft.network.chat;

/** What hovering over a piece of text shows. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
