/*
 * Checks that SurfaceRegistry sorts block states into families with no data files present, then
 * that a data file written under the temporary directory overrides those answers, down to a single
 * block state. Each time the data changes, DataLoad.read and then SurfaceRegistry.rebuild run in
 * that order, and familyOf, holds and hasStatesApart read the rebuilt result. At the end the
 * registry's own table is fed back through received, as a client would get it, and the same
 * answers must come out.
 */
package com.pelnolor.surface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.config.TrmtConfig;
import com.pelnolor.dataload.DataLoad;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurfaceRegistryTest {

    @Test
    void detectsFamiliesAndTakesWhatTheDataSays(@TempDir Path dir) throws IOException {
        // The config is loaded from a file in the temporary folder, and the data file written
        // there later is what the second read picks up.
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        DataLoad.read();
        SurfaceRegistry.rebuild();
        assertEquals(SurfaceFamily.GRASS, family(Blocks.GRASS_BLOCK.defaultBlockState()));
        assertEquals(SurfaceFamily.SAND, family(Blocks.SAND.defaultBlockState()));
        assertEquals(SurfaceFamily.GRAVEL, family(Blocks.GRAVEL.defaultBlockState()));
        assertEquals(SurfaceFamily.LEAVES, family(Blocks.OAK_LEAVES.defaultBlockState()));
        assertEquals(SurfaceFamily.VEGETATION, family(Blocks.SHORT_GRASS.defaultBlockState()));
        assertEquals(SurfaceFamily.STONE, family(Blocks.STONE.defaultBlockState()));
        assertNull(family(Blocks.AIR.defaultBlockState()));
        // Clay has no family until data names one; the second half of the test gives it one.
        assertNull(family(Blocks.CLAY.defaultBlockState()), "clay sounds like gravel but plays the flute");

        // The override file goes into this families folder under the temporary directory.
        Path families = Files.createDirectories(dir.resolve("trmtr/pelnolor/families"));
        // One entry moves clay to sand with cover set to holds; the other names only the top-half
        // stone slab state, by its property in brackets.
        Files.write(families.resolve("moved.json"), ("{\"format\": 1, \"entries\": ["
                + "{\"blocks\": [\"minecraft:clay\"], \"family\": \"sand\", \"cover\": \"holds\"},"
                + "{\"blocks\": [\"minecraft:stone_slab[type=top]\"], \"family\": \"cobble\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The data is read again and the registry rebuilt, in that order, so the new file takes
        // effect.
        DataLoad.read();
        SurfaceRegistry.rebuild();
        BlockState top = Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP);
        assertEquals(SurfaceFamily.SAND, family(Blocks.CLAY.defaultBlockState()));
        assertTrue(SurfaceRegistry.holds(Blocks.CLAY.defaultBlockState()));
        assertEquals(SurfaceFamily.COBBLE, family(top), "a state the data names is set apart");
        // The slab's default state is not the top half, so it keeps the stone family and only the
        // named state moves.
        assertEquals(SurfaceFamily.STONE, family(Blocks.STONE_SLAB.defaultBlockState()));
        // The slab block is now marked as having a state whose family differs from the block's
        // own.
        assertTrue(SurfaceRegistry.hasStatesApart(Blocks.STONE_SLAB));

        // What a client is sent reads back to the same answers.
        SurfaceRegistry.received(SurfaceRegistry.table());
        assertEquals(SurfaceFamily.SAND, family(Blocks.CLAY.defaultBlockState()));
        assertEquals(SurfaceFamily.COBBLE, family(top));
        assertEquals(SurfaceFamily.GRASS, family(Blocks.GRASS_BLOCK.defaultBlockState()));
        // Sand is in the sand family but no data gave it holds, so the received table must keep
        // holds apart from the family.
        assertFalse(SurfaceRegistry.holds(Blocks.SAND.defaultBlockState()));
    }

    private static SurfaceFamily family(BlockState state) {
        return SurfaceRegistry.familyOf(state);
    }
}
