/*
 * Loads TrmtConfig from a fresh file and changes wearBackupsKept on the raw ConfigFile, then calls
 * the screen's deferred reload. The file holds 9 at once. The static field keeps its old value
 * until Minecraft runs its queued tasks.
 */
package com.pelnolor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigReloadTest {

    /** A screen's save is written at once and put in force on the client's next tick. */
    @Test
    void writesAtOnceAndAppliesOnTheNextTick(@TempDir Path dir) throws Exception {
        File file = dir.resolve("pelnolor.cfg").toFile();
        TrmtConfig.load(file);
        TrmtConfig.raw().getCategory("general").get("wearBackupsKept").set(9);

        ConfigReload.fromGuiDeferred();
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("I:wearBackupsKept=9"));
        // The field still holds 5, the value loaded from the empty file, because applying waits
        // for the next tick.
        assertEquals(5, TrmtConfig.wearBackupsKept);
        // Running the pending tasks stands in for the client's next tick and applies the saved
        // value.
        Minecraft.getInstance().runAllTasks();
        assertEquals(9, TrmtConfig.wearBackupsKept);
    }
}
