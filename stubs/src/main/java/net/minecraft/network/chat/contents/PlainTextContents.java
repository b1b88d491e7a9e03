// Stand-in for the game's PlainTextContents: only what this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** Words as they are. */
public record PlainTextContents(String text) implements ComponentContents {
}
