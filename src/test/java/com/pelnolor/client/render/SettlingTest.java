package com.pelnolor.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blocks standing on sunk ground, as the client's chunk renderer asks their models on each loader. */
class SettlingTest {

    /** Sinks the path from 1 to 7, sets a flower and a bamboo stalk on it and prints their quads. */
    private static final String CONSOLE = "join Alex\n" + "walk Alex 8 0\nwalk Alex 0 0\n".repeat(8)
            + "/setblock 4 -60 0 minecraft:poppy\n/setblock 5 -60 0 minecraft:bamboo\ntick\nquads 4 -60 0\n"
            + "quads 5 -60 0\nstop\n";

    /** How many of the printed up faces lie below the top of their block. */
    private static long sunkTops(String start, Path game, String config) throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/pelnolor.cfg"), "multipliers {\n    D:player=100\n}\n" + config);
        String out = Starts.run(start, game, CONSOLE, "--client").output();
        return Pattern.compile("\\[client]   up sprite \\S+ y 0\\.\\d+ ").matcher(out).results().count();
    }

    /** Bamboo is a plant only by the check the loader hands in, so it settles only through that check. */
    @Test
    void aFlowerAndABambooOnSunkGroundAreDrawnSunkUnlessTheFileSaysNot(@TempDir Path game) throws Exception {
        assertEquals(2, sunkTops("host.FabricStart", game.resolve("fabric"), ""));
        assertEquals(2, sunkTops("host.NeoForgeStart", game.resolve("neoforge"), ""));
        assertEquals(0, sunkTops("host.FabricStart", game.resolve("off"), "client {\n    B:settleOnWornGround=false\n}\n"));
    }
}
