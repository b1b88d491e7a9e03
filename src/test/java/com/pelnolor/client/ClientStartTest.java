package com.pelnolor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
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
    void wearWalkedOnTheServerIsHeldAtTheClientAndClearsWhenHealed() throws Exception {
        // grass heals a stage every 480 ticks left alone
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/pelnolor.cfg"), "families {\n grass {\n  D:healDaysPerStage=0.02\n }\n}\n");
        // back and forth until the grass shows a stage
        String walks = "walk Alex 8 0\nwalk Alex 0 0\n".repeat(15);
        Starts.Ran ran = Starts.run("host.FabricStart", game, "join Alex\n" + walks + "tick 2\n"
                + "look 4 -61 0\nrecord 4 -61 0\nquads 4 -61 0\nlook 2 -61 0\nrecord 2 -61 0\nrecord 4 -61 5\n"
                + "tick 3000\nlook 4 -61 0\nrecord 4 -61 0\nquads 4 -61 0\nstop\n", "--client");
        assertEquals(0, ran.exit(), ran.output());
        String out = ran.output();
        for (String square : new String[] {"4, -61, 0", "2, -61, 0"}) {
            Matcher sent = Pattern.compile(square + ": .* sent as (\\d+)\\n\\[client] " + square + ": record (\\d+)").matcher(out);
            assertTrue(sent.find() && !sent.group(1).equals("0"), out);
            assertEquals(sent.group(1), sent.group(2), out);
        }
        // a square nobody walked holds nothing at the client, nor does a healed one
        assertTrue(out.contains("[client] 4, -61, 5: record 0, origin none"), out);
        assertTrue(out.contains("4, -61, 0: minecraft:grass_block, no wear record\n[client] 4, -61, 0: record 0, origin none"), out);
        // the client's world shows the ghost, drawn worn, while the record shows, and grass again once healed
        assertTrue(out.matches("(?s).*quads at 4 -61 0 \\(Block\\{pelnolor:ghost}\\): \\d+\\n\\[client]   up sprite pelnolor:block/grass_top_\\d+_r\\d y 1\\.0.*"), out);
        assertTrue(out.contains("quads at 4 -61 0 (Block{minecraft:grass_block}): 1\n"), out);
    }

    @Test
    void wearOfAChunkThePlayerWalkedAwayFromIsSentOnlyWhenItComesBack() throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/pelnolor.cfg"), "multipliers {\n D:passive=40\n}\n");
        Starts.Ran ran = Starts.run("host.FabricStart", game, "join Alex\ntick\nsummon Bessie cow 2 2\nwalk Alex 120 0\n"
                + "walk Bessie 8 2\ntick 2\nlook 4 -61 2\nrecord 4 -61 2\nwalk Alex 0 0\ntick 2\nrecord 4 -61 2\nstop\n", "--client");
        assertEquals(0, ran.exit(), ran.output());
        String out = ran.output();
        assertTrue(out.matches("(?s).*4, -61, 2: [^\n]* sent as [1-9]\\d*\n\\[client] 4, -61, 2: record 0, origin none\n.*"), out);
        assertTrue(out.matches("(?s).*Alex walked to 0, .*\\[client] 4, -61, 2: record [1-9].*"), out);
    }

    @Test
    void settingsCommandTypedInChatOpensTheSettingsScreen() throws Exception {
        // the header's buttons, right to left: the wear table, send to server, backups (no Cloth toggle without Cloth Config)
        Starts.Ran ran = Starts.run("host.FabricStart", game,
                "join Alex\nchat /trmt config\nscreen\nclick 467 12\nkey esc\nclick 422 12\nstop\n", "--client");
        assertTrue(ran.output().contains("/trmt config was taken by the client"), ran.output());
        assertTrue(ran.output().matches("(?s).*\\[client] screen \\w+.*"), ran.output());
        assertTrue(ran.output().contains("now screen GuiWearTable"), ran.output());
        assertTrue(ran.output().contains("now screen GuiWearBackups"), ran.output());
        // a release build says no snapshot notice
        assertFalse(ran.output().contains("Snapshot build"), ran.output());
    }

    @Test
    void theOptionsScreenAndModMenuOpenTheSettings() throws Exception {
        // Esc brings the game's menu; Options..., then the mod's button beside the options' top row
        Starts.Ran ran = Starts.run("host.FabricStart", game,
                "join Alex\nkey esc\nclick 200 158\nclick 409 103\nkey esc\nmodconfig pelnolor\nstop\n",
                "--client", "--mods", "modmenu");
        assertTrue(ran.output().contains("click at 409, 103 taken; now screen WornPathScreen"), ran.output());
        assertTrue(ran.output().contains("opened the config screen of pelnolor: screen WornPathScreen"), ran.output());
    }

    @Test
    void earlyBuildIsToldAndTheServerAsksTheClientForItsSettings() throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game,
                "join Alex\ntick 2\nchat /trmt clientrules copy force\ntick 2\nstop\n", "--build", "1.1.0-beta.2", "--client");
        assertTrue(ran.output().contains("Chat: [TRMT: Reimagined] Snapshot build 1.1.0-beta.2"), ran.output());
        // the hello told the server the client answers asks; the client's copy came back
        assertTrue(ran.output().contains("To Alex: Asking your game for its TRMT settings."), ran.output());
        assertTrue(ran.output().matches("(?s).*To Alex: This server now forces your [1-9]\\d* TRMT settings.*"), ran.output());
    }

    @Test
    void wearLostBetweenStartsIsOfferedBackToTheOwnerAndRestored() throws Exception {
        // the chunk saved before it was worn is put back after the wear was saved: its wear is lost
        Starts.run("host.FabricStart", game, "join Alex\n/setblock 10 -61 10 minecraft:dirt\nstop\n", "--client");
        byte[] unworn = Files.readAllBytes(game.resolve("world/region/r.0.0.mca"));
        Starts.run("host.FabricStart", game, "join Alex\n" + "walk Alex 8 0\nwalk Alex 0 0\n".repeat(15) + "stop\n", "--client");
        Files.write(game.resolve("world/region/r.0.0.mca"), unworn);
        // the question's first answer, Restore, is on the left under it
        String out = Starts.run("host.FabricStart", game, "join Alex\nlook 4 -61 0\ntick 200\nscreen\nclick 83 175\ntick 2\n"
                + "look 4 -61 0\nstop\n", "--client").output();
        assertTrue(out.contains("4, -61, 0: minecraft:grass_block, no wear record"), out);
        assertTrue(out.contains("[client] screen GuiWearRestore"), out);
        assertTrue(out.matches("(?s).*now no screen is open.*4, -61, 0: minecraft:grass_block, wear record: .*"), out);
    }
}
