/*
 * Runs the game through host.FabricStart with a config file and a console script, then reads wear
 * from the lines the look command prints. The first case checks the wear one pass leaves for a
 * cow, a zombie, a villager and a mounted player under set multipliers. The second checks that
 * rain heals open ground while a roofed square keeps its stage.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mobs, riders and rain through the Fabric start: what a step of each wears, and how fast rained-on ground heals. */
class MobsAndRainTest {

    private static String run(Path game, String console) throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, console);
        // A nonzero exit fails the test, with the whole output as the message.
        assertEquals(0, ran.exit(), ran.output());
        return ran.output();
    }

    /** The wear {@code look} printed for the square at X, -61, Z. */
    private static float wear(String output, int x, int z) {
        // The pattern anchors on the square's coordinates, and because . does not cross a line
        // end, it takes the wear from that square's own line.
        Matcher wear = Pattern.compile(x + ", -61, " + z + ": .* wear ([0-9.E-]+) of").matcher(output);
        assertTrue(wear.find(), output);
        return Float.parseFloat(wear.group(1));
    }

    @Test
    void aMobsStepWearsByItsGroupAndARidersByTheMountedMultiplier(@TempDir Path game) throws Exception {
        Files.createDirectories(game.resolve("config"));
        // Only the hostile, villager and mounted multipliers are set; the cow's expected 0.25
        // comes from the passive multiplier, which the file leaves alone.
        Files.writeString(game.resolve("config/pelnolor.cfg"),
                "multipliers {\n    D:hostile=0.5\n    D:villager=0.75\n    D:mounted=3\n}\n");
        // Each walker crosses its own row from x 0 to x 3, and look reads x 2 of each row.
        String out = run(game, "join Alex\nsummon Bessie cow 0 2\nwalk Bessie 3 2\nsummon Zed zombie 0 4\nwalk Zed 3 4\n"
                + "summon Vic villager 0 6\nwalk Vic 3 6\nsummon Star horse 0 8\nride Alex Star\nwalk Alex 3 8\n"
                + "look 2 -61 2\nlook 2 -61 4\nlook 2 -61 6\nlook 2 -61 8\nstop\n");

        assertEquals(0.25F, wear(out, 2, 2), 1e-6F, "a cow by the passive multiplier");
        assertEquals(0.5F, wear(out, 2, 4), 1e-6F, "a zombie by the hostile one");
        assertEquals(0.75F, wear(out, 2, 6), 1e-6F, "a villager by the villager one");
        // The rider's 3.0 with a mounted multiplier of 3 means a player's own step counts as 1
        // here.
        assertEquals(3.0F, wear(out, 2, 8), 1e-6F, "a player riding by the player's times the mounted one");
    }

    @Test
    void rainedOnGroundHealsAtTheWetSpeedAndGroundUnderARoofDoesNot(@TempDir Path game) throws Exception {
        Files.createDirectories(game.resolve("config"));
        // Healing is sped up and wet grass recovers 50 times faster, so ten seconds of rain clear
        // a path that dry ground would still show.
        Files.writeString(game.resolve("config/pelnolor.cfg"), "healing {\n    D:healingRate=100\n}\n"
                + "families {\n    grass {\n        D:wetRecoverySpeed=50\n    }\n}\n");
        // A stage heals in 24 seconds dry, in half a second wet; 200 ticks are 10 seconds.
        String out = run(game, "join Alex\n" + "walk Alex 8 0\nwalk Alex 0 0\n".repeat(12)
                + "walk Alex 0 5\n/setblock 6 -58 0 stone\n/weather rain\ntick 200\nlook 2 -61 0\nlook 6 -61 0\nstop\n");

        // The path at x 2 lay open to the rain and healed until its record was dropped.
        assertTrue(out.contains("2, -61, 0: minecraft:grass_block, no wear record"), out);
        // x 6 lies under the stone set at height -58, so it stays dry and still shows a stage.
        assertTrue(Pattern.compile("6, -61, 0: .* stage [0-9]").matcher(out).find(), out);
    }
}
