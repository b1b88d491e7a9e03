package com.pelnolor.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedRecordsTest {

    private static MinecraftServer open(Path world) {
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        return server;
    }

    @Test
    void theHealClockCountsOnAcrossARestart(@TempDir Path world) {
        MinecraftServer first = open(world);
        HealClockData clock = HealClockData.of(first);
        assertEquals(0L, clock.passed(100L), "nothing has gone at the first reading");
        assertEquals(60L, clock.passed(160L));
        first.stopServer();

        HealClockData again = HealClockData.of(open(world));
        assertEquals(40L, again.passed(200L));
        // A world put back from a copy runs behind: the clock starts again from there.
        assertEquals(0L, again.passed(50L));
        assertEquals(10L, again.passed(60L));
    }

    @Test
    void aSpawnGrantIsGivenOncePerPlayer(@TempDir Path world) {
        MinecraftServer first = open(world);
        SpawnGrantData grants = SpawnGrantData.of(first);
        assertTrue(grants.grant("alex"));
        assertFalse(grants.grant("alex"));
        first.stopServer();

        SpawnGrantData again = SpawnGrantData.of(open(world));
        assertFalse(again.grant("alex"));
        assertTrue(again.grant("sam"));
    }
}
