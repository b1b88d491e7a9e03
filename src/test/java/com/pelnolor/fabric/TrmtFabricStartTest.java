package com.pelnolor.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrmtFabricStartTest {

	@Test
	void startRunsTheMainInitializerTicksAndStops(@TempDir Path game) throws Exception {
		Starts.Ran ran = Starts.run("host.FabricStart", game, "tick 20\nstop\n");

		assertEquals(0, ran.exit(), ran.output());
		assertTrue(ran.output().contains("TRMT: Reimagined on Fabric, Minecraft 26.3"), ran.output());
		assertTrue(ran.output().contains("Ticked 20 (tick 20)"), ran.output());
		assertTrue(ran.output().contains("Server stopped"), ran.output());
		assertTrue(Files.isDirectory(game.resolve("config")), "the game folder gets its parts");
	}
}
