package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Starts;

import java.nio.file.Path;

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

    private static void run(Path game, String console) throws Exception {
        Starts.Ran ran = Starts.run("host.FabricStart", game, console);
        assertEquals(0, ran.exit(), ran.output());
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
}
