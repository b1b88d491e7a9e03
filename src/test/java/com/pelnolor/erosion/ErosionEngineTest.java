/*
 * Drives ErosionEngine through a real started server on a flat world: players join and stand on
 * grass columns tick by tick, and the engine's tick and blasted calls change the entries that
 * ErosionStore holds. All tests share one server, so each uses its own columns and removes its
 * players afterwards. The pace helper alternates between two columns until a wanted stage shows
 * and records each visible change. The tests compare those sequences, watch healing across ticks,
 * blast a crater and load a plugin's ground rule.
 */
package com.pelnolor.erosion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.api.Registrar;
import com.pelnolor.api.TrmtrPlugin;
import com.pelnolor.apiload.ApiLoad;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.surface.SurfaceFamily;
import com.pelnolor.surface.SurfaceRegistry;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine as the server drives it: players stepping on the flat world's grass, time passing, blasts. */
class ErosionEngineTest {

    /** The flat world's grass: bedrock at -64, two dirt, grass at -61. */
    private static final int GRASS = -61;

    /**
     * Static because the server is started once in BeforeAll, and its folder must last for every
     * test.
     */
    @TempDir
    static Path dir;

    private static MinecraftServer server;
    private static ServerLevel level;
    /**
     * The shared engine instance, which tick calls by hand after each server tick.
     */
    private static final ErosionEngine ENGINE = ErosionEngine.get();

    @BeforeAll
    static void start() {
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        SurfaceRegistry.rebuild();
        server = new MinecraftServer(dir.resolve("world"));
        server.start();
        level = server.overworld();
    }

    private static ServerPlayer join(String name, int x, int z) {
        ServerPlayer player = new ServerPlayer(level, name);
        server.getPlayerList().placeNewPlayer(player);
        stand(player, x, z);
        return player;
    }

    /** Puts the player on the grass of a column, and a tick goes by. */
    private static void stand(ServerPlayer player, int x, int z) {
        // The +0.5 centres the player on the block, and standing one above the grass puts the
        // player's feet on that column.
        player.setPos(x + 0.5, GRASS + 1, z + 0.5);
        player.setOnGround(true);
        // The tick lets the engine see the new position.
        tick();
    }

    private static void tick() {
        server.tickServer(() -> true);
        ENGINE.tick(server);
    }

    /**
     * Entries are looked up at grass height, so null means the column carries no wear record.
     */
    private static ErosionEntry at(int x, int z) {
        return ErosionStore.get().getEntry(level, x, GRASS, z);
    }

    /** Walks to and fro between two columns until the first shows the wanted stage of a family. */
    private static List<String> pace(ServerPlayer player, int x, int z, SurfaceFamily family, int stage) {
        List<String> shown = new ArrayList<>();
        // Alternating columns makes each stand a step, since standing still wears nothing, and the
        // 4000-step cap turns a stage that never appears into a failure instead of an endless
        // loop.
        for (int step = 0; step < 4000; step++) {
            stand(player, step % 2 == 0 ? x : x + 1, z);
            ErosionEntry entry = at(x, z);
            // A hidden entry counts as nothing shown, and only changes are recorded, so the list
            // is the sequence of visible appearances.
            String now = entry == null || !entry.isVisible() ? null : entry.getFamily().key() + " " + entry.getStage();
            if (now != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now))) {
                shown.add(now);
            }
            if (entry != null && entry.getFamily() == family && entry.getStage() == stage) {
                return shown;
            }
        }
        throw new AssertionError("never reached " + family + " " + stage + ": " + shown);
    }

    @Test
    void walkingWearsGrassStageByStageOnToDirtAndStandingStillWearsNothing() {
        ServerPlayer walker = join("Walker", 0, 0);
        List<String> shown = pace(walker, 0, 0, SurfaceFamily.DIRT, 0);
        int stages = TrmtConfig.family(SurfaceFamily.GRASS).stages;
        List<String> expected = new ArrayList<>();
        // Expected is every grass stage in order, then dirt 0, so no stage may be skipped or
        // repeated.
        for (int stage = 0; stage < stages; stage++) {
            expected.add("grass " + stage);
        }
        expected.add("dirt 0");
        assertEquals(expected, shown);

        ErosionEntry entry = at(0, 0);
        float wear = entry.getWear();
        // Twenty stands on the same column are no steps, so the wear must not move at all.
        for (int i = 0; i < 20; i++) {
            stand(walker, 0, 0);
        }
        assertEquals(wear, at(0, 0).getWear(), "standing still is no step");
        server.getPlayerList().remove(walker);
    }

    @Test
    void leftAloneWornGroundHealsAStageAtATimeButWaitsWhileNobodyIsOn() {
        ServerPlayer walker = join("Healer", 0, 8);
        pace(walker, 0, 8, SurfaceFamily.GRASS, 2);
        // Stepping over to column 5 leaves the worn column alone before the walker is removed.
        stand(walker, 5, 8);
        double rate = TrmtConfig.healingRate;
        // A healing rate of 100 makes healing show within the loop; the finally block puts the old
        // rate back for the other tests.
        TrmtConfig.healingRate = 100.0;
        try {
            server.getPlayerList().remove(walker);
            for (int i = 0; i < 3000; i++) {
                tick();
            }
            // With nobody online, 3000 ticks leave stage 2 untouched.
            assertEquals(2, at(0, 8).getStage(), "healing waits for an empty server");

            server.getPlayerList().placeNewPlayer(walker);
            List<Integer> stages = new ArrayList<>();
            for (int i = 0; i < 20000 && at(0, 8) != null; i++) {
                tick();
                // -2 marks a vanished record in the list, so the sequence ends with it once
                // healing finishes.
                int stage = at(0, 8) == null ? -2 : at(0, 8).getStage();
                if (stages.isEmpty() || stages.get(stages.size() - 1) != stage) {
                    stages.add(stage);
                }
            }
            assertEquals(List.of(2, 1, 0, -2), stages, "a stage at a time, then the record goes");
        } finally {
            TrmtConfig.healingRate = rate;
            server.getPlayerList().remove(walker);
        }
    }

    @Test
    void aBlastForgetsWhatItBreaksAndWearsTheGroundLeftAroundIt() {
        ServerPlayer walker = join("Blaster", 40, 0);
        pace(walker, 40, 0, SurfaceFamily.GRASS, 0);
        server.getPlayerList().remove(walker);

        List<BlockPos> toBlow = new ArrayList<>(List.of(new BlockPos(40, GRASS, 0)));
        // Only the centre column is listed as broken, so column 42 is left standing to wear, while
        // column 40,12 lies twelve blocks away and outside a strength-4 blast's reach.
        ENGINE.blasted(level, 40.5, GRASS + 1, 0.5, 4.0F, toBlow);
        assertNull(at(40, 0), "a broken block keeps no wear");
        ErosionEntry rim = at(42, 0);
        assertNotNull(rim, "the ground beside the crater wears");
        // A rim entry may be visible or may carry only hidden wear, and either counts as worn.
        assertTrue(rim.isVisible() || rim.getWear() > 0.0F);
        assertNull(at(40, 12), "out of reach");
    }

    /** A plugin whose ground rule forbids wear on one column. */
    public static final class Forbids implements TrmtrPlugin {
        @Override
        public void register(Registrar registrar) {
            // The rule answers false only where x is 60, which forbids wear on that column alone.
            registrar.groundRule((world, x, y, z, block, wearer) -> x != 60);
        }
    }

    @Test
    void aPluginsGroundRuleForbidsWear() {
        // The host must load Forbids with this test's class loader and report the result as not
        // off.
        assertTrue(!ApiLoad.host().load(Forbids.class.getName(), "test", "test", "", getClass().getClassLoader()).off());
        ServerPlayer walker = join("Ruled", 60, 0);
        for (int step = 0; step < 40; step++) {
            stand(walker, 60 + step % 2, 0);
        }
        server.getPlayerList().remove(walker);
        assertNull(at(60, 0), "forbidden");
        // Column 61 gets the same steps, and its grass-based entry shows the engine still wore the
        // ground there.
        assertSame(SurfaceFamily.GRASS, at(61, 0).getBase(), "its neighbour wears");
    }
}
