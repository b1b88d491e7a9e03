/*
 * Drives tamper mending against a running server. A static setup loads config, rebuilds the
 * surface registry, registers the mod's items, starts a server whose overworld every test shares,
 * and points Trmt at it. Each test first wears grass squares at y -61 by stepping the erosion
 * engine. It then gives a player a tamper item and calls TamperEvents or the air-swing packet
 * handler. The result is read back as the visible stage in ErosionStore. The tests share one
 * level, so each works on its own squares.
 */
package com.pelnolor.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnolor.Trmt;
import com.pelnolor.config.TrmtConfig;
import com.pelnolor.erosion.ErosionEngine;
import com.pelnolor.erosion.ErosionEntry;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.network.PacketAirSwing;
import com.pelnolor.surface.SurfaceRegistry;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A tamper at work on the flat world's worn grass, as the loaders' click and swing hand it over. */
class TamperEventsTest {

    /** The flat world's grass: bedrock at -64, two dirt, grass at -61. */
    private static final int GRASS = -61;

    @TempDir
    static Path dir;

    private static MinecraftServer server;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        // Settings come from a file in the temporary directory, ahead of everything that reads
        // them.
        TrmtConfig.load(dir.resolve("pelnolor.cfg").toFile());
        SurfaceRegistry.rebuild();
        // Puts each mod item into the built-in item registry, so holding() can find it by its
        // pelnolor id.
        ModItems.register((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
        server = new MinecraftServer(dir.resolve("world"));
        server.start();
        level = server.overworld();
        // Trmt reaches the server through this supplier; stop() sets it back to null.
        Trmt.useHost(() -> server);
    }

    @AfterAll
    static void stop() {
        // the tests after these run with no server
        Trmt.useHost(null);
    }

    /**
     * Adds a named player to the server's player list, with one item of the given pelnolor id in
     * the main hand.
     */
    private static ServerPlayer holding(String name, String item) {
        ServerPlayer player = new ServerPlayer(level, name);
        server.getPlayerList().placeNewPlayer(player);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("pelnolor", item))));
        return player;
    }

    /** Loads the square's chunk and wears the square until it shows at least the stage. */
    private static void wear(int x, int z, int stage) {
        // Loading the chunk first gives the erosion step a square to wear; x >> 4 turns block 3
        // into chunk 0.
        level.getChunk(x >> 4, z >> 4);
        // Steps at strength 1.0 until the visible stage reaches the target, and gives up after
        // 1000 steps so that the assert below fails.
        for (int i = 0; i < 1000 && stage(x, z) < stage; i++) {
            ErosionEngine.get().step(level, x, GRASS, z, 1.0F);
        }
        assertTrue(stage(x, z) >= stage, "worn to stage " + stage);
    }

    /** The stage a square shows; -1 for none. */
    private static int stage(int x, int z) {
        ErosionEntry entry = ErosionStore.get().getEntry(level, x, GRASS, z);
        // A missing or hidden entry counts as -1, below every stage, so wear() keeps stepping.
        return entry == null || !entry.isVisible() ? -1 : entry.getStage();
    }

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // The supplier answers true, so the server always finds time for each tick.
            server.tickServer(() -> true);
        }
    }

    @Test
    void aClickMendsAStageSneakingPatchesAndNothingWithoutTheTamperOrWhileItRests() {
        wear(3, 3, 2);
        int worn = stage(3, 3);
        ServerPlayer player = holding("Mender", "tamper");
        ItemStack tamper = player.getMainHandItem();

        // An empty stack fails holdsTamper, and a click with it leaves the stage where it was.
        assertFalse(TamperEvents.holdsTamper(ItemStack.EMPTY));
        TamperEvents.get().leftClicked(level, player, 3, GRASS, 3, ItemStack.EMPTY);
        assertEquals(worn, stage(3, 3), "no tamper, no mending");

        assertTrue(TamperEvents.holdsTamper(tamper));
        TamperEvents.get().leftClicked(level, player, 3, GRASS, 3, tamper);
        assertEquals(worn - 1, stage(3, 3), "a click mends a stage");
        // A second click straight away is ignored while the tamper rests.
        TamperEvents.get().leftClicked(level, player, 3, GRASS, 3, tamper);
        assertEquals(worn - 1, stage(3, 3), "the tamper rests between uses");

        // Waiting the configured cooldown in ticks is enough for the tamper to act again.
        ticks(TrmtConfig.tamperCooldownTicks);
        player.setShiftKeyDown(true);
        // While sneaking, the click freezes the entry and does not mend it, so the stage stays at
        // worn - 1.
        TamperEvents.get().leftClicked(level, player, 3, GRASS, 3, tamper);
        assertTrue(ErosionStore.get().getEntry(level, 3, GRASS, 3).isFrozen(), "sneaking patches the square");
        // This step is far stronger than any step wear() uses, yet the frozen square keeps its
        // stage.
        ErosionEngine.get().step(level, 3, GRASS, 3, 1000.0F);
        assertEquals(worn - 1, stage(3, 3), "a patched square does not wear");
    }

    @Test
    void theTampersSwingMendsTheSquareThePlayerStandsOn() {
        wear(5, 8, 3);
        int worn = stage(5, 8);
        ServerPlayer player = holding("Stander", "tamper");
        // Standing at the centre of square 5, 8, one block above the grass.
        player.setPos(5.5, GRASS + 1, 8.5);

        // The handler is called directly, as if the packet had come from this player; the mend
        // shows after one server tick.
        new PacketAirSwing.Handler().onMessage(new PacketAirSwing(), player);
        ticks(1);
        assertEquals(worn - 1, stage(5, 8));
    }

    @Test
    void theChunkTampersSwingMendsTheWornGroundOfTheChunkItIsSwungIn() {
        // 20 >> 4 and 29 >> 4 are both 1, and 2 >> 4 and 13 >> 4 are both 0, so the first two
        // squares lie in chunk 1, 0; 36 >> 4 = 2 puts the third in chunk 2, 0.
        wear(20, 2, 1);
        wear(29, 13, 1);
        wear(36, 2, 1);
        int[] before = {stage(20, 2), stage(29, 13), stage(36, 2)};
        ServerPlayer player = holding("Swinger", "chunk_tamper");
        // x 24.5 puts the player in chunk 1, 0.
        player.setPos(24.5, GRASS + 1, 8.5);

        new PacketAirSwing.Handler().onMessage(new PacketAirSwing(), player);
        ticks(1);
        assertEquals(before[0] - 1, stage(20, 2));
        assertEquals(before[1] - 1, stage(29, 13));
        assertEquals(before[2], stage(36, 2), "the next chunk is out of reach");

        // A swing right after the first finds the chunk tamper resting, so 20, 2 stays mended only
        // once.
        new PacketAirSwing.Handler().onMessage(new PacketAirSwing(), player);
        ticks(1);
        assertEquals(before[0] - 1, stage(20, 2), "the tamper rests between swings");
        // The magic tamper accessor returns an item once registration has run.
        assertNotNull(ModItems.magicTamper());
    }
}
