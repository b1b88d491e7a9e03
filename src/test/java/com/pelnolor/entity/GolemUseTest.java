/*
 * Runs a scripted client and server session on each loader to check the golem's probe lines, its
 * use and whether it keeps what it holds. The first run summons the golem, reads both probe mods,
 * gives a stick, opens the menu, clicks in it and saves. The second run in the same game folder
 * only uses the golem again and expects the stick inside, so it depends on the first run's save.
 */
package com.pelnolor.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;

import net.minecraft.locale.Language;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The Golem of Ways on both starts: the probes name the way it stands on, and a player who uses it opens its menu. */
class GolemUseTest {

    @ParameterizedTest
    @ValueSource(strings = {"host.FabricStart", "host.NeoForgeStart"})
    void usingTheGolemOpensItsMenuOnItsOwnSlotsWhichItKeeps(String start, @TempDir Path game) throws Exception {
        String out = Starts.run(start, game, "join Alex\nsummon Gol pelnolor:golem_of_ways 0 2\nwalk Gol 4 2\n"
                + "probe Alex Gol\njade Gol\ntick\njade Gol\ngive Alex minecraft:stick\nuse Alex Gol\ntick\nscreen\n"
                + "click 165 182\nclick 165 93\nkey esc\nsave\nstop\n", "--client", "--mods", "theoneprobe,jade").output();
        // The expected probe text comes from the language table rather than a literal.
        String under = Language.getInstance().getOrDefault("pelnolor.probe.golem.under");
        assertTrue(out.contains("The One Probe on Gol: " + under), out);
        assertTrue(out.contains("Jade on Gol: " + under), out);
        assertTrue(out.contains("Alex used Gol: opened pelnolor:golem \"Gol\", empty"), out);
        assertTrue(out.contains("[client] screen GuiGolem \"Gol\""), out);

        out = Starts.run(start, game, "join Alex\nuse Alex Gol\nstop\n").output();
        assertTrue(out.contains("Alex used Gol: opened pelnolor:golem \"Gol\", holding minecraft:stick x1"), out);
    }
}
