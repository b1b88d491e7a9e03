package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.Trmt;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * The older-server notice as the server's rules arrive. The start's client always plays on its own
 * server, where the notice keeps still, so a visit to another server is played here.
 */
class OlderServerNoticeTest {

    @Test
    void olderServerIsToldOnceAVisitAndNeverOnTheGamesOwnServer() {
        Trmt.useVersion("1.2.0");
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), "Alex");
        PrintStream was = System.out;
        ByteArrayOutputStream chat = new ByteArrayOutputStream();
        System.setOut(new PrintStream(chat, true, StandardCharsets.UTF_8));
        try {
            Trmt.useHost(() -> new MinecraftServer(Path.of("unused")));
            OlderServerNotice.leave();
            OlderServerNotice.rulesArrived(true, 3, "1.0.0");
            Trmt.useHost(null);
            OlderServerNotice.rulesArrived(true, 3, "1.2.0");
            OlderServerNotice.rulesArrived(true, 3, "1.1.4");
            OlderServerNotice.rulesArrived(true, 3, "1.0.0");
            OlderServerNotice.leave();
            // a server from before the rules named their build
            OlderServerNotice.rulesArrived(false, 0, null);
        } finally {
            System.setOut(was);
            mc.player = null;
            OlderServerNotice.leave();
        }
        assertEquals("Chat: [TRMT: Reimagined] This server runs an older build.\n"
                + "Chat:   - Yours is 1.2.0,\n"
                + "Chat:   - the server's 1.1.4.\n"
                + "Chat:   - Some of what you see here may differ from it.\n"
                + "Chat: [TRMT: Reimagined] This server runs an older build.\n"
                + "Chat:   - Yours is 1.2.0,\n"
                + "Chat:   - the server's 0.9.227 or older.\n"
                + "Chat:   - Some of what you see here may differ from it.\n",
                chat.toString(StandardCharsets.UTF_8).replaceAll("(?m)^(?!Chat: ).*\\R", ""));
    }
}
