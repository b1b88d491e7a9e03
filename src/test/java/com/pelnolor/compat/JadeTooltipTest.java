package com.pelnolor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.ClientErosionCache;
import com.pelnolor.entity.EntityGolemOfWays;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.erosion.ErosionKey;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import snownee.jade.Jade;

/** The Jade tooltip as the stand-in Jade shows it on a client holding wear. */
class JadeTooltipTest {

    @AfterEach
    void leaveTheWorld() {
        // Resends chunk 0,0 with empty arrays so this test's wear does not remain for later tests
        // that read the same cache.
        ClientErosionCache.get().chunkArrived(0, 0, false, new int[0], new short[0], new int[0], new byte[0]);
        Minecraft.getInstance().level = null;
    }

    @Test
    void aWornSquareAndAGolemOnItNameTheWearOnceAndTheToggleSilencesThem() {
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        // All three blocks sit three above the minimum y, with x 3 to 6 and z 5 inside chunk 0,0.
        int y = level.getMinY() + 3;
        level.setBlock(new BlockPos(3, y, 5), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(new BlockPos(4, y, 5), new BlockGhost("ghost", false).defaultBlockState(), 3);
        level.setBlock(new BlockPos(6, y, 5), Blocks.DIRT.defaultBlockState(), 3);
        // The expected line below reads stage 2 for this packed sand value.
        short worn = ErosionState.pack(SurfaceFamily.SAND, 1, 0);
        // Positions, packed states and the two trailing arrays line up index by index, one entry
        // for each worn block.
        ClientErosionCache.get().chunkArrived(0, 0, false,
                new int[] {ErosionKey.packWorld(3, y, 5), ErosionKey.packWorld(4, y, 5)}, new short[] {worn, worn},
                new int[] {-1, -1}, new byte[] {0, 0});
        Jade jade = new Jade(List.of(new JadeTooltip()), true);

        Language words = Language.getInstance();
        List<String> shows = List.of(words.getOrDefault("pelnolor.probe.shows") + " "
                + words.getOrDefault("pelnolor.config.own.family.sand") + ", "
                + words.getOrDefault("pelnolor.probe.stage") + " 2");
        assertEquals(shows, jade.lookAtBlock(level, new BlockPos(3, y, 5)));
        // The ghost shows the same line as the worn dirt beside it.
        assertEquals(shows, jade.lookAtBlock(level, new BlockPos(4, y, 5)));
        // The dirt at x 6 has no cache entry, so it gets no lines.
        assertEquals(List.of(), jade.lookAtBlock(level, new BlockPos(6, y, 5)));
        ModEntities.register((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type));
        EntityGolemOfWays golem = ModEntities.golemType().create(level);
        // Setting y + 1 puts the golem on top of the worn block at 3, y, 5.
        golem.setPos(3.5, y + 1, 5.5);
        List<String> under = new ArrayList<>(List.of(words.getOrDefault("pelnolor.probe.golem.under")));
        under.addAll(shows);
        // The golem gets the under line first, followed by the block's line once.
        assertEquals(under, jade.lookAtEntity(golem));
        golem.setPos(6.5, y + 1, 5.5);
        assertEquals(List.of(), jade.lookAtEntity(golem));
        // Turning the pelnolor:wear option off silences the block lines and the golem lines alike.
        jade.set(Identifier.fromNamespaceAndPath("pelnolor", "wear"), false);
        assertEquals(List.of(), jade.lookAtBlock(level, new BlockPos(3, y, 5)));
        golem.setPos(3.5, y + 1, 5.5);
        assertEquals(List.of(), jade.lookAtEntity(golem));
    }
}
