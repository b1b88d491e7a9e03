/*
 * Registers the golem's entity type and menu type through the same callbacks a loader would
 * supply, here writing straight into the built-in registries. It then checks lookup by id and
 * creation in a started server. The second test places a golem and a player in the overworld and
 * moves the player away to show that the menu's stillValid check follows distance.
 */
package com.pelnolor.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The golem's entity type and its menu type, registered as a loader registers them. */
class ModEntitiesTest {

    @TempDir
    Path dir;

    @Test
    void theGolemsTypeAndMenuAreRegisteredUnderTheirIds() {
        // register hands id and type pairs to the callback, which here registers them into
        // BuiltInRegistries as a loader's hook would.
        ModEntities.register((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type));
        GolemMenu.register((id, type) -> Registry.register(BuiltInRegistries.MENU, id, type));

        assertSame(ModEntities.golemType(), BuiltInRegistries.ENTITY_TYPE.getValue(ModEntities.GOLEM_OF_WAYS));
        assertEquals("pelnolor:golem_of_ways", ModEntities.GOLEM_OF_WAYS.toString());
        // The server is started before create is called because create takes the started server's
        // overworld.
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        assertInstanceOf(EntityGolemOfWays.class, ModEntities.golemType().create(server.overworld()));

        assertSame(GolemMenu.type(), BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath("pelnolor", "golem")));
        GolemMenu menu = GolemMenu.type().create(1, new Inventory(new ServerPlayer(server.overworld(), "Looker")));
        assertSame(GolemMenu.type(), menu.getType());
        // 36 counts the player's inventory, 27 main slots and 9 hotbar slots, added after the
        // golem's own slots.
        assertEquals(GolemMenu.GOLEM_SLOTS + 36, menu.slots.size(), "the golem's slots above the player's");
    }

    @Test
    void theGolemsMenuIsNoLongerValidOnceThePlayerWalksAway() {
        ModEntities.register((id, type) -> Registry.register(BuiltInRegistries.ENTITY_TYPE, id, type));
        GolemMenu.register((id, type) -> Registry.register(BuiltInRegistries.MENU, id, type));
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        EntityGolemOfWays golem = ModEntities.golemType().create(server.overworld());
        // At y -60 the golem stands on the flat world's grass, and the player starts two blocks
        // away along x.
        golem.setPos(0, -60, 0);
        server.overworld().addFreshEntity(golem);
        ServerPlayer player = new ServerPlayer(server.overworld(), "Looker");
        player.setPos(2, -60, 0);
        GolemMenu menu = (GolemMenu) golem.createMenu(1, player.getInventory(), player);
        assertTrue(menu.stillValid(player));
        // Forty blocks away along x, the player is out of range and stillValid must report false.
        player.setPos(40, -60, 0);
        assertFalse(menu.stillValid(player), "a player far from the golem no longer has its slots open");
    }
}
