// Stand-in for the game's ComponentContents: only what this mod calls.
package net.minecraft.network.chat;

/** What a chat piece says, before its style and appended pieces. */
public interface ComponentContents {
}
