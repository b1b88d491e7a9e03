package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The wear figures of the file as the engine reads them through the Fabric start. */
class WearFiguresTest {

    /** A figure past its range wears as its bound; a switch word the file does not know reads as its default. */
    @Test
    void aFigurePastItsRangeIsHeldToItAndAnUnknownSwitchWordIsTheDefault(@TempDir Path game) throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/pelnolor.cfg"), "multipliers {\n    D:player=150\n"
                + "    B:fromPlayers=yes\n}\nfamilies {\n    grass {\n        D:thresholdMin=120\n"
                + "        D:thresholdMax=120\n    }\n}\n");
        String out = Starts.run("host.FabricStart", game, "join Alex\nwalk Alex 3 0\nlook 2 -61 0\nstop\n").output();
        assertTrue(out.contains("2, -61, 0: minecraft:grass_block, wear record: family GRASS, stage -1, sink 0, "
                + "wear 100.0 of"), out);
    }
}
