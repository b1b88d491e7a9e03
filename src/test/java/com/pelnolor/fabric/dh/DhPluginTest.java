/*
 * Checks DhPlugin in a client world. A chunk of dirt with one ghost-block square is loaded into
 * DistantHorizons, and the client side reports a worn state for that square alone. After a frame,
 * the far view shows that square in DistantColors.wornColorAt while its neighbour keeps dirt's map
 * colour.
 */
package com.pelnolor.fabric.dh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.pelnolor.Client;
import com.pelnolor.block.BlockGhost;
import com.pelnolor.client.DistantColors;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionState;
import com.pelnolor.surface.SurfaceFamily;
import com.seibel.distanthorizons.DistantHorizons;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.MapColor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Far terrain as the stand-in Distant Horizons draws it with the plugin bound. */
class DhPluginTest {

    /**
     * Clears the static hooks this test sets, namely DistantColors' registration, the client side
     * and Minecraft's level, so later tests start without them.
     */
    @AfterEach
    void leaveTheWorld() {
        DistantColors.registered(null);
        Client.use(null);
        Minecraft.getInstance().level = null;
    }

    @Test
    void aWornSquareIsDrawnFarInItsWornMapColour(@TempDir Path config) {
        TrmtConfig.load(config.resolve("pelnolor.cfg").toFile());
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        Minecraft.getInstance().level = level;
        // The ground layer sits three blocks above the level's lowest height.
        int ground = level.getMinY() + 3;
        // Fills all 256 columns of chunk 0, 0 with dirt at that height.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                level.setBlock(new BlockPos(x, ground, z), Blocks.DIRT.defaultBlockState(), 3);
            }
        }
        // the worn square already holds the ghost, so Distant Horizons finds it as it reads the chunk
        level.setBlock(new BlockPos(3, ground, 5), new BlockGhost("ghost", false).defaultBlockState(), 3);
        // Sand at layer 1 with no sink, a nonzero state and so a worn one.
        short worn = ErosionState.pack(SurfaceFamily.SAND, 1, 0);
        Client.use(new Client.Side() {
            public int ghostOriginAt(int x, int y, int z) {
                return -1;
            }

            // Only the ghost square in this level has a record; every other square answers 0, no
            // wear.
            public short ghostRecordAt(Object in, int x, int y, int z) {
                return in == level && x == 3 && y == ground && z == 5 ? worn : 0;
            }

            public boolean onClientThread() {
                return true;
            }

            // The wear-restore offer is answered with nothing, since this test never uses it.
            public void offerWearRestore(int chunks, long newest, boolean newer, boolean mirror, boolean back) {}
        });
        // The plugin is registered on the DistantHorizons object before the level and its chunk
        // are loaded, and frame then draws them, so the colours read below are what the far view
        // holds.
        DistantHorizons dh = new DistantHorizons();
        DhPlugin.register();
        IDhApiLevelWrapper far = dh.levelLoaded(level);
        dh.chunkLoaded(far, 0, 0);
        dh.frame();

        assertEquals(DistantColors.wornColorAt(level, 3, ground, 5), dh.colorAt(far, 3, 5));
        // The worn colour must differ from dirt's, or the first check could pass without the
        // plugin doing anything.
        assertNotEquals(MapColor.DIRT.col, dh.colorAt(far, 3, 5));
        // The square beside it has no record and keeps dirt's map colour.
        assertEquals(MapColor.DIRT.col, dh.colorAt(far, 4, 5));
    }
}
