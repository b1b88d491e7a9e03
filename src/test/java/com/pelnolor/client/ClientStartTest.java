package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric start in client mode: what the server holds reaches the client, and the player's chat reaches the mod. */
class ClientStartTest {
    @TempDir
    Path game;

    @Test
    void wearWalkedOnTheServerIsHeldAtTheClient() throws Exception {
        // back and forth until the grass shows a stage
        String walks = "walk Alex 8 0\nwalk Alex 0 0\n".repeat(15);
        Starts.Ran ran = Starts.run("host.FabricStart", game,
                "join Alex\n" + walks + "tick 2\nlook 4 -61 0\nrecord 4 -61 0\nrecord 4 -61 5\nstop\n", "--client");
        assertEquals(0, ran.exit(), ran.output());
        assertTrue(ran.output().contains("4, -61, 0: ") && ran.output().contains("wear record"), ran.output());
        Matcher held = Pattern.compile("\\[client] 4, -61, 0: record (-?\\d+)").matcher(ran.output());
        assertTrue(held.find() && !held.group(1).equals("0"), ran.output());
        // a square nobody walked holds nothing at the client
        assertTrue(ran.output().contains("[client] 4, -61, 5: record 0, origin none"), ran.output());
    }

    @Test
    void settingsCommandTypedInChatOpensTheSettingsScreen() throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, "join Alex\nchat /trmt config\nscreen\nstop\n", "--client");
        assertTrue(ran.output().contains("/trmt config was taken by the client"), ran.output());
        assertTrue(ran.output().matches("(?s).*\\[client] screen \\w+.*"), ran.output());
    }
}
