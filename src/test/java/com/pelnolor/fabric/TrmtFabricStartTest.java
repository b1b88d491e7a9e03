/*
 * Runs the Fabric start in a fresh game folder with console scripts and checks what it prints. The
 * first case covers the main initializer, ticking and stopping. The second covers the config being
 * written with defaults on the first start and an edit holding at the next. The third covers the
 * /trmt command's answer to each subcommand and to an unknown one.
 */
package com.pelnolor.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrmtFabricStartTest {

	@Test
	void startRunsTheMainInitializerTicksAndStops(@TempDir Path game) throws Exception {
		// Twenty ticks, then stop; the exit code must be 0.
		Starts.Ran ran = Starts.run("host.FabricStart", game, "tick 20\nstop\n");

		assertEquals(0, ran.exit(), ran.output());
		assertTrue(ran.output().contains("TRMT: Reimagined on Fabric, Minecraft 26.3"), ran.output());
		assertTrue(ran.output().contains("Ticked 20 (tick 20)"), ran.output());
		assertTrue(ran.output().contains("Server stopped"), ran.output());
		// A start creates the config folder in the game folder.
		assertTrue(Files.isDirectory(game.resolve("config")), "the game folder gets its parts");
	}

	@Test
	void theConfigIsWrittenOnTheFirstStartAndAnEditHoldsAtTheNext(@TempDir Path game) throws Exception {
		// The first run writes pelnolor.cfg with wearBackupHours at 6, and /trmt wear list reports
		// that interval.
		Starts.Ran first = Starts.run("host.FabricStart", game, "/trmt wear list\nstop\n");
		Path cfg = game.resolve("config/pelnolor.cfg");
		String written = Files.readString(cfg, StandardCharsets.UTF_8);
		assertTrue(written.contains("I:wearBackupHours=6"), written);
		assertTrue(first.output().contains("one every 6 hours of play"), first.output());

		// The file is changed to 12 between runs, and the change must show in the next run, so the
		// start reads the edited file and does not write defaults over it.
		Files.writeString(cfg, written.replace("I:wearBackupHours=6", "I:wearBackupHours=12"), StandardCharsets.UTF_8);
		Starts.Ran second = Starts.run("host.FabricStart", game, "/trmt wear list\nstop\n");
		assertTrue(second.output().contains("one every 12 hours of play"), second.output());
	}

	@Test
	void theTrmtCommandAnswersEachSubcommandAndRefusesABadOne(@TempDir Path game) throws Exception {
		// One script sends the bare command, data, clientrules, a wear restore with an unknown
		// name, and a subcommand that does not exist.
		Starts.Ran ran = Starts.run("host.FabricStart", game,
				"/trmt\n/trmt data minecraft:netherrack\n/trmt clientrules list\n/trmt wear restore nothing\n/trmt bogus\nstop\n");
		String out = ran.output();
		assertTrue(out.contains("TRMT: Reimagined 1.0.1 (26.3-fabric)"), out);
		assertTrue(out.contains("minecraft:netherrack"), out);
		assertTrue(out.contains("This server sets none of its players' TRMT settings"), out);
		assertTrue(out.contains("/trmt wear list names them"), out);
		// The unknown subcommand is refused by the command parser.
		assertTrue(out.contains("Incorrect argument for command"), out);
	}
}
