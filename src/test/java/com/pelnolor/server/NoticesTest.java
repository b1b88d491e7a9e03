/*
 * Checks Notices.line and Notices.say. line prefixes a message with the mod's bracketed name only
 * when asked, and accepts a null text or colour. say reports false for a player with no connection
 * and true once one is set.
 */
package com.pelnolor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoticesTest {

    @Test
    void aLineCarriesTheModsNameOnlyWhenPrefixed(@TempDir Path world) {
        assertEquals("[TRMT: Reimagined] Paths heal.", Notices.line("Paths heal.", ChatFormatting.GRAY, true).getString());
        assertEquals("Paths heal.", Notices.line("Paths heal.", null, false).getString());
        // A null text with the prefix on still yields the prefix and its trailing space.
        assertEquals("[TRMT: Reimagined] ", Notices.line(null, null, true).getString());

        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerPlayer player = new ServerPlayer(server.overworld(), "alex");
        // A player no client plays is not told, so a notice kept for them is not spent.
        assertFalse(Notices.say(player, Notices.line("hello", null, true)));
        // Giving the player a game connection is what lets say report the notice as told.
        player.connection = new ServerGamePacketListenerImpl(player);
        assertTrue(Notices.say(player, Notices.line("hello", null, true)));
    }
}
