// Stand-in for the game's LocalPlayer: only what this mod calls.
package net.minecraft.client.player;

import net.minecraft.ChatFormatting;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player this client plays. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** A line in this player's chat; the stand-in prints it without its colour codes. */
    public void sendSystemMessage(Component message) {
        System.out.println("Chat: " + ChatFormatting.stripFormatting(message.getString()));
    }
}
