package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The heal clock through the Fabric start: it waits on an empty server, and a restart does not skip that wait. */
class HealClockRestartTest {

    private static CompoundTag read(Path game, String file, String inner) throws Exception {
        return NbtIo.readCompressed(game.resolve("world").resolve(file), NbtAccounter.unlimitedHeap()).getCompoundOrEmpty(inner);
    }

    private static String run(Path game, String console) throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, console);
        assertEquals(0, ran.exit(), ran.output());
        return ran.output();
    }

    /** The wear that {@code look} printed. */
    private static float wear(String output) {
        Matcher wear = Pattern.compile("wear ([0-9.E-]+) of").matcher(output);
        assertTrue(wear.find(), output);
        return Float.parseFloat(wear.group(1));
    }

    @Test
    void theHealClockResumesWhereItStoppedAfterARestart(@TempDir Path game) throws Exception {
        run(game, "join Alex\nwalk Alex 8 0\nwalk Alex 0 0\nleave Alex\ntick 2000\nsave\nstop\n");
        long stopped = read(game, "data/pelnolor/heal_clock.dat", "data").getLongOr("seen", -1L);
        long worldSeconds = read(game, "level.dat", "Data").getLongOr("Time", 0L) / 20;
        assertTrue(stopped >= 0 && stopped <= worldSeconds - 100, stopped + " of " + worldSeconds + " seconds");

        run(game, "tick 200\nsave\nstop\n");
        assertEquals(stopped, read(game, "data/pelnolor/heal_clock.dat", "data").getLongOr("seen", -1L),
                "the empty server's ticks, before and after the restart, leave the clock where it stopped");
    }

    /** Worn ground loaded again after a restart heals on, for the time since it last healed and no more. */
    @Test
    void wornGroundHealsOnAfterARestartForTheTimeSinceItLastHealed(@TempDir Path game) throws Exception {
        Files.createDirectories(game.resolve("config"));
        Files.writeString(game.resolve("config/pelnolor.cfg"), "healing {\n    D:wearDecayPerDay=0.9\n}\n");
        // Half a day with a player on: the wear left short of a stage keeps sqrt(0.1) of itself.
        float before = wear(run(game, "join Alex\nwalk Alex 8 0\ntick 12000\nlook 3 -61 0\nsave\nstop\n"));
        float after = wear(run(game, "join Alex\ntick 12000\nlook 3 -61 0\nstop\n"));
        assertEquals(before * (float) Math.sqrt(0.1), after, before * 0.05F);
    }
}
