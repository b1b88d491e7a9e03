// Stand-in for the game's ChatScreen: only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The chat line being typed. */
public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.literal(initial));
    }
}
