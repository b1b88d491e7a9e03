/*
 * Runs the NeoForge host start through Starts.run, feeding console commands as text and checking
 * the exit code and the printed output. One run covers mod construction, setup and the /trmt
 * command. Another wears ground by walking and saving, then checks that a second run on the same
 * game directory still finds the wear record. A client-mode run checks the resource pack, the wear
 * record that reaches the client and the settings screens. The last run loads a probe mod and a
 * tamper.
 */
package com.pelnolor.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrmtNeoForgeStartTest {

  @Test
  void startConstructsTheModRunsCommonSetupAndAnswersTheCommand(@TempDir Path game) throws Exception {
    // Each newline-ended line is one console command; stop ends the run so that exit code 0 can be
    // checked.
    Starts.Ran ran = Starts.run("host.NeoForgeStart", game, "/trmt\ntick 5\nstop\n");

    assertEquals(0, ran.exit(), ran.output());
    assertTrue(ran.output().contains("TRMT: Reimagined on NeoForge, Minecraft 26.3"), ran.output());
    assertTrue(ran.output().contains("Opened the NeoForge channel"), ran.output());
    assertTrue(ran.output().contains("(26.3-neoforge)"), "the command came through RegisterCommandsEvent");
    assertTrue(ran.output().contains("Server stopped"), ran.output());
  }

  @Test
  void aWalkWearsTheGroundThroughTheNeoForgeHandlersAndTheWearOutlivesASave(@TempDir Path game) throws Exception {
    StringBuilder walks = new StringBuilder("join Alex\n");
    // Forty round trips between x 8 and x 0 pass over x 4 often enough for it to gain wear.
    for (int i = 0; i < 40; i++) {
      walks.append("walk Alex 8 0\nwalk Alex 0 0\n");
    }
    Starts.Ran first = Starts.run("host.NeoForgeStart", game, walks + "leave Alex\nsave\nstop\n");
    // The join line prints the spawn position; the ground block is one below the player's y.
    Matcher at = Pattern.compile("Alex joined at 0, (-?\\d+), 0").matcher(first.output());
    assertTrue(at.find(), first.output());
    int ground = Integer.parseInt(at.group(1)) - 1;

    // The second run reuses the game directory, so any record it finds came from the save.
    Starts.Ran second = Starts.run("host.NeoForgeStart", game, "look 4 " + ground + " 0\nstop\n");
    assertTrue(second.output().contains("wear record:"), second.output());
    assertFalse(second.output().contains("no wear record"), second.output());
  }

  @Test
  void inClientModeTheWearReachesTheClientAndTheCommandOptionsAndModListOpenTheSettings(@TempDir Path game)
      throws Exception {
    StringBuilder walks = new StringBuilder("join Alex\n");
    for (int i = 0; i < 40; i++) {
      walks.append("walk Alex 8 0\nwalk Alex 0 0\n");
    }
    // record 4 -61 0 prints the wear the client holds for that square, which the asserts expect
    // not to be zero.
    Starts.Ran ran = Starts.run("host.NeoForgeStart", game,
        walks + "tick 5\nrecord 4 -61 0\nchat /trmt config\nscreen\n"
            // Esc twice: the settings close, the game's menu opens; Options..., then the mod's button beside the top row
            + "key esc\nkey esc\nclick 200 158\nclick 409 103\nkey esc\nmodconfig pelnolor\nstop\n", "--client");

    assertTrue(ran.output().contains("resources loaded: 2 packs"), "the wear pack came through AddPackFindersEvent");
    assertTrue(ran.output().contains("4, -61, 0: record "), ran.output());
    assertFalse(ran.output().contains("4, -61, 0: record 0,"), ran.output());
    assertTrue(ran.output().contains("/trmt config was taken by the client"), ran.output());
    assertTrue(ran.output().contains("[client] screen "), ran.output());
    assertTrue(ran.output().contains("click at 409, 103 taken; now screen WornPathScreen"), ran.output());
    // the mod list's Config button, through the factory the mod registers with its container
    assertTrue(ran.output().contains("opened the config screen of pelnolor: screen WornPathScreen"), ran.output());
  }

  @Test
  void theProbeGetsItsApiOverImcAndTheTamperKeepsTheBlock(@TempDir Path game) throws Exception {
    // The probe mod is loaded by option; Alex walks to x 8 so that 4, -61, 0 has wear to report,
    // then holds a tamper while trying to break the grass at x 2.
    Starts.Ran ran = Starts.run("host.NeoForgeStart", game,
        "join Alex\nwalk Alex 8 0\nprobe Alex 4 -61 0\ngive Alex pelnolor:tamper\nbreak Alex 2 -61 0\nstop\n",
        "--mods", "theoneprobe");

    assertTrue(ran.output().contains("The One Probe at 4, -61, 0: Wear"), ran.output());
    assertTrue(ran.output().contains("Alex could not break 2, -61, 0"), ran.output());
  }
}
