// Stand-in for the game's Component: only what this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** A piece of chat text: literal or translated words, a style, and the pieces appended after it. */
public interface Component extends Message {
    /** What the piece says: a key with arguments, or plain text. */
    default ComponentContents getContents() {
        return new net.minecraft.network.chat.contents.PlainTextContents(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    /** Words from the loaded language, the arguments put in their {@code %s} places. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
