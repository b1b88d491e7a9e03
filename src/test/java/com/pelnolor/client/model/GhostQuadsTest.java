package com.pelnolor.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;

import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.SpriteLoader;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.joml.Vector3fc;
import org.junit.jupiter.api.Test;

/** The quads the chunk renderer gets for a worn square, as the ghost's model asks for them. */
class GhostQuadsTest {

    /** Grass ships four stages: pictures 0 to 4, the last for sunk ground. */
    private static final String FLAT = "pelnolor:block/grass_top_2_r0";
    private static final String SUNK = "pelnolor:block/grass_top_4_r0";
    private static final String TURNED = "pelnolor:block/grass_top_2_r1";
    private static final String FRINGE = "pelnolor:block/grass_top_fringe_2_r0";

    private static void atlasHolds(String... names) {
        List<SpriteContents> sprites = new java.util.ArrayList<>();
        for (String name : names) {
            sprites.add(new SpriteContents(Identifier.parse(name), new NativeImage(16, 16, true)));
        }
        Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS)
                .upload(new SpriteLoader.Preparations(sprites, 0));
        Minecraft.getInstance().getModelManager().getBlockStateModelSet().clear();
    }

    private static String name(BakedQuad quad) {
        return quad.materialInfo().sprite().contents().name().toString();
    }

    private static BakedQuad top(List<BakedQuad> quads) {
        return quads.stream().filter(q -> q.direction() == Direction.UP).findFirst().orElseThrow();
    }

    @Test
    void aWornGrassSquareShowsItsWornPictureSunkBySinkAndABareOneItsOwnQuads() {
        atlasHolds(FLAT, SUNK, TURNED, "minecraft:block/grass_block");
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        BlockPos at = new BlockPos(3, 64, 5);

        BakedQuad flatTop = top(GhostQuads.build(null, at, ErosionState.pack(SurfaceFamily.GRASS, 2, 0), grass, 0, 0, 0,
                false, Direction.UP, null));
        assertEquals(FLAT, flatTop.materialInfo().sprite().contents().name().toString());
        assertEquals(1F, flatTop.position(0).y(), 1e-6);
        // A turned square takes the turned picture, which is not turned again on the quad.
        BakedQuad turnedTop = top(GhostQuads.build(null, at, ErosionState.pack(SurfaceFamily.GRASS, 2, 0), grass, 0, 1, 0,
                false, Direction.UP, null));
        assertEquals(TURNED, turnedTop.materialInfo().sprite().contents().name().toString());
        assertEquals(flatTop.packedUV0(), turnedTop.packedUV0());

        // The sunk top no longer lies on the block's edge, so no side culls it.
        BakedQuad sunkTop = top(GhostQuads.build(null, at, ErosionState.pack(SurfaceFamily.GRASS, 3, 3), grass, 0, 0, 0,
                false, null, null));
        assertEquals(SUNK, sunkTop.materialInfo().sprite().contents().name().toString());
        assertEquals(1 - 3 / 16F, sunkTop.position(0).y(), 1e-6);

        BakedQuad ownTop = top(GhostQuads.build(null, at, (short) 0, grass, 0, 0, 0, false, Direction.UP, null));
        assertEquals("minecraft:block/grass_block", ownTop.materialInfo().sprite().contents().name().toString());
        assertEquals(1F, ownTop.position(0).y(), 1e-6);
    }

    @Test
    void aSquareBesideUnwornGroundGetsAFringeOnThoseSidesOnly() {
        atlasHolds(FLAT, FRINGE);
        int grass = Block.getId(Blocks.GRASS_BLOCK.defaultBlockState());
        short record = ErosionState.pack(SurfaceFamily.GRASS, 2, 0);
        // Unworn ground lies south (bit 0) and east (bit 3).
        List<BakedQuad> quads = GhostQuads.build(null, new BlockPos(3, 64, 5), record, grass, 0b1001, 0, 0, false,
                Direction.UP, null);
        java.util.Set<String> sides = new java.util.HashSet<>();
        for (BakedQuad quad : quads) {
            if (!name(quad).equals(FRINGE)) {
                continue;
            }
            // The picture's fringe edge (v 0) lies along the side the fringe meets.
            List<Vector3fc> edge = new java.util.ArrayList<>();
            long[] uv = {quad.packedUV0(), quad.packedUV1(), quad.packedUV2(), quad.packedUV3()};
            for (int corner = 0; corner < 4; corner++) {
                if (Float.intBitsToFloat((int) uv[corner]) == 0F) {
                    edge.add(quad.position(corner));
                }
            }
            sides.add(edge.get(0).z() == edge.get(1).z() ? (edge.get(0).z() == 1F ? "south" : "north")
                    : edge.get(0).x() == 1F ? "east" : "west");
        }
        assertEquals(java.util.Set.of("south", "east"), sides);
        assertEquals(3, quads.size());
        assertEquals(List.of(FLAT), GhostQuads.build(null, new BlockPos(3, 64, 5), record, grass, 0, 0, 0, false,
                Direction.UP, null).stream().map(GhostQuadsTest::name).toList());
    }
}
