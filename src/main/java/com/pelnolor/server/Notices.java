package com.pelnolor.server;

import com.pelnolor.util.OlderServer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/// The lines this mod says in a player's chat, under its name.
public final class Notices {
    /// Put in front of a line, so the mod behind it is clear; the same words as [OlderServer#PREFIX].
    static final String PREFIX = OlderServer.PREFIX;

    private Notices() {
    }

    /// One line: the mod's name in gray when prefixed, then the text, in the colour given or unstyled when it is
    /// null. A null text reads as none.
    public static Component line(String text, ChatFormatting colour, boolean prefixed) {
        MutableComponent line = Component.literal("");
        if (prefixed) {
            line.append(Component.literal(PREFIX).withStyle(ChatFormatting.GRAY));
        }
        MutableComponent words = Component.literal(text == null ? "" : text);
        return line.append(colour == null ? words : words.withStyle(colour));
    }

    /// Says the line to the player; true when it was sent. A player no client plays (no connection) is told
    /// nothing, so a notice kept for the next join is not marked as said.
    public static boolean say(ServerPlayer player, Component line) {
        if (player == null || line == null || player.connection == null) {
            return false;
        }
        player.sendSystemMessage(line);
        return true;
    }
}
