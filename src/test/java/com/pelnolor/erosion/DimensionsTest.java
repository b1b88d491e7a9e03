/*
 * Checks Dimensions.allowed against general.dimensionList, read live from the loaded config. An
 * empty list allows every dimension. A blank entry matches nothing, The_Nether matches the nether,
 * and a bare name takes the minecraft namespace. A null level is refused.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.config.TrmtConfig;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimensionsTest {

    @Test
    void theListNamesWhereGroundWearsAndEmptyMeansEverywhere(@TempDir Path dir) {
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        MinecraftServer server = new MinecraftServer(dir);
        Level overworld = new ServerLevel(server, Level.OVERWORLD);
        Level nether = new ServerLevel(server, Level.NETHER);
        assertTrue(Dimensions.allowed(overworld) && Dimensions.allowed(nether), "an empty list lets every dimension wear");

        // The list is set on the raw config without saving or reloading, and allowed sees the
        // change at once.
        TrmtConfig.raw().getCategory("general").get("dimensionList").set(new String[]{" ", "The_Nether"});
        assertTrue(Dimensions.allowed(nether), "a bare id is a minecraft one");
        assertFalse(Dimensions.allowed(overworld));
        assertFalse(Dimensions.allowed(null));
    }
}
