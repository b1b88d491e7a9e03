package com.pelnolor.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The client's integrations as each start's client mode runs them with stand-in mods present, and without. */
class ClientStandInModsTest {

    /**
     * Ten round trips between x 8 and 0 along z 0, so x 4 is crossed again and again and x 20
     * never is.
     */
    private static final String WALKS = "walk Alex 8 0\nwalk Alex 0 0\n".repeat(10);

    @ParameterizedTest
    @ValueSource(strings = {"host.FabricStart", "host.NeoForgeStart"})
    void jadeNamesTheWearAndFarTerrainDrawsItInItsMapColour(String start, @TempDir Path game) throws Exception {
        String out = Starts.run(start, game,
                "join Alex\n" + WALKS + "jade 4 -61 0\ntick 1\njade 4 -61 0\njade 20 -61 0\nfar 4 0\nfar 20 0\nstop\n",
                "--client", "--mods", "jade,distanthorizons").output();

        Language words = Language.getInstance();
        String shows = Pattern.quote(words.getOrDefault("pelnolor.probe.shows") + " "
                + words.getOrDefault("pelnolor.config.own.family.grass") + ", " + words.getOrDefault("pelnolor.probe.stage"));
        String wear = Pattern.quote(words.getOrDefault("pelnolor.probe.wear"));
        // Stage and wear percent are matched as digits, so the test does not fix how far the walks
        // wore the square.
        assertTrue(Pattern.compile("Jade at 4, -61, 0: " + shows + " \\d \\| " + wear + " \\d+%\n").matcher(out).find(), out);
        assertTrue(out.contains("Jade at 20, -61, 0: no lines"), out);
        // the worn square's column holds the ghost, drawn in the worn family's map colour; the unworn keeps its own
        assertTrue(out.contains(String.format("Distant Horizons at 4, 0: #%06X (Block{pelnolor:ghost})",
                MapColor.GRASS.col)), out);
        assertTrue(out.contains(String.format("Distant Horizons at 20, 0: #%06X (Block{minecraft:grass_block})",
                MapColor.GRASS.col)), out);
    }

    @ParameterizedTest
    @ValueSource(strings = {"host.FabricStart", "host.NeoForgeStart"})
    void withoutThemNothingOfTheirsIsLoaded(String start, @TempDir Path game) throws Exception {
        String out = Starts.run(start, game, "join Alex\njade 4 -61 0\nfar 4 0\nstop\n", "--client").output();

        // Without the mods the console does not know these commands and echoes them back as
        // unknown.
        assertTrue(out.contains("Unknown: jade 4 -61 0"), out);
        assertTrue(out.contains("Unknown: far 4 0"), out);
    }
}
