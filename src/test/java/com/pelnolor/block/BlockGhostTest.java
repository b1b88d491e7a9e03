/*
 * Tests the ghost blocks through their static helpers and one instance: registering through a
 * callback that gets each id and block, which packed erosion states show, the four-side outline
 * mask read from neighbouring blocks of a started server world, and the stair state and boxes
 * given for a stair origin id. Each test builds its own inputs, and only the outline test starts a
 * server.
 */
package com.pelnolor.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockGhostTest {

    @Test
    void theGhostsAreRegisteredOnceUnderTheirIds() {
        // This first check holds only while nothing in the run has registered the ghosts yet.
        assertEquals(0, ModBlocks.ghosts().length);
        Map<Identifier, Block> registered = new LinkedHashMap<>();
        // Registering twice still leaves exactly the two ids, in order, since the
        // insertion-ordered map keeps one value per key and the later checks match the stored
        // blocks to ghost() and ghosts().
        ModBlocks.register(registered::put);
        ModBlocks.register(registered::put);
        assertEquals(List.of(Identifier.parse("pelnolor:ghost"), Identifier.parse("pelnolor:ghost_stair")),
                List.copyOf(registered.keySet()));
        assertSame(ModBlocks.ghost(), registered.get(Identifier.parse("pelnolor:ghost")));
        assertEquals(List.copyOf(registered.values()), List.of(ModBlocks.ghosts()));
        assertTrue(ModBlocks.isGhost(registered.get(Identifier.parse("pelnolor:ghost_stair"))));
        assertFalse(ModBlocks.isGhost(Blocks.DIRT));
    }

    @Test
    void aStateShowsWhenItHasAStageOrASink() {
        // Stage 0 already counts as a stage; a stage of -1 shows nothing with sink 0 but shows
        // with sink 3.
        assertTrue(BlockGhost.shows(ErosionState.pack(SurfaceFamily.GRASS, 0, 0)));
        assertTrue(BlockGhost.shows(ErosionState.pack(SurfaceFamily.DIRT, -1, 3)));
        assertFalse(BlockGhost.shows(ErosionState.pack(SurfaceFamily.GRASS, -1, 0)));
        assertFalse(BlockGhost.shows((short) 0));
    }

    @Test
    void theOutlineMarksTheSidesThatMeetTheSameUnwornGround(@TempDir Path world) {
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerLevel level = server.overworld();
        // The test expects all four neighbours of this square to hold the same grass state before
        // it changes one.
        BlockPos at = new BlockPos(0, level.getMinY() + 3, 0);
        // Hands outlineAt the server level's block states and height bounds through the
        // client-side getter it reads.
        BlockAndTintGetter seen = new BlockAndTintGetter() {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                return level.getBlockState(pos);
            }

            @Override
            public int getMinY() {
                return level.getMinY();
            }

            @Override
            public int getHeight() {
                return level.getHeight();
            }
        };
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        // Each of the four bits is a side that meets the same state as the origin; stone at x+1
        // clears bit 3, turning 0b1111 into 0b0111.
        assertEquals(0b1111, BlockGhost.outlineAt(seen, at, grass));
        level.setBlockAndUpdate(at.offset(1, 0, 0), Blocks.STONE.defaultBlockState());
        assertEquals(0b0111, BlockGhost.outlineAt(seen, at, grass), "east meets stone");
        // An origin id of -1 gives no outline.
        assertEquals(0, BlockGhost.outlineAt(seen, at, -1));
    }

    @Test
    void aStairOriginGivesItsStairAndBoxes() {
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState();
        assertSame(stair, new BlockGhost("ghost_test", true).lightStair(Block.getId(stair)));
        // A null level is enough for the default oak stair: two boxes, the first ending at half
        // height; a -1 origin gives null, not an empty list.
        List<AABB> boxes = BlockGhost.stairBoxesAt(null, BlockPos.ZERO, Block.getId(stair));
        assertEquals(2, boxes.size());
        assertEquals(0.5, boxes.get(0).maxY);
        assertNull(BlockGhost.stairBoxesAt(null, BlockPos.ZERO, -1));
    }
}
