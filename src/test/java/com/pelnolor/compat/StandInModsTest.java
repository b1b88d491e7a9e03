package com.pelnolor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The integrations as the Fabric start runs them with stand-in mods present, and without. */
class StandInModsTest {

    private static final String WALKS = "walk Alex 8 0\nwalk Alex 0 0\n".repeat(10);

    @Test
    void theProbeNamesTheWearTheServerHolds(@TempDir Path game) throws Exception {
        String out = Starts.run("host.FabricStart", game,
                "join Alex\n" + WALKS + "look 4 -61 0\nprobe Alex 4 -61 0\nprobe Alex 20 -61 0\nstop\n",
                "--mods", "theoneprobe").output();

        Matcher held = Pattern.compile("4, -61, 0: .* wear ([0-9.]+) of ([0-9.]+)").matcher(out);
        assertTrue(held.find(), out);
        // The percent is wear over its limit, capped at 1, then rounded: wear 3 of 4 gives 75, and
        // 5 of 4 gives 100.
        long percent = Math.round(Math.min(1F, Float.parseFloat(held.group(1)) / Float.parseFloat(held.group(2))) * 100);
        assertTrue(out.contains("The One Probe at 4, -61, 0: "
                + Language.getInstance().getOrDefault("pelnolor.probe.wear") + " " + percent + "%"), out);
        assertTrue(out.contains("The One Probe at 20, -61, 0: no lines"), out);
    }

    @Test
    void withoutTheStandInsNothingOfTheirsIsLoaded(@TempDir Path game) throws Exception {
        String out = Starts.run("host.FabricStart", game, "join Alex\nprobe Alex 4 -61 0\nstop\n").output();

        assertTrue(out.contains("Unknown: probe Alex 4 -61 0"), out);
        assertFalse(out.contains(OriginalInstalled.LINE), out);
        assertFalse(out.contains(WornPath.LINE), out);
    }

    @Test
    void eachNoticeShowsOnceWhenItsModIsLoaded(@TempDir Path game) throws Exception {
        String out = Starts.run("host.FabricStart", game, "tick 1\nstop\n", "--mods", "trmt,worn_path").output();

        // A split limit of -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one that ends the output.
        assertEquals(1, out.split(Pattern.quote(OriginalInstalled.LINE), -1).length - 1, out);
        assertEquals(1, out.split(Pattern.quote(WornPath.LINE), -1).length - 1, out);
    }
}
