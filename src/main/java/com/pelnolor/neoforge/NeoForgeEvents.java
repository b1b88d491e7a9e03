package com.pelnolor.neoforge;

import com.pelnolor.block.ModBlocks;
import com.pelnolor.command.CommandTrmt;
import com.pelnolor.dataload.DataPackListener;
import com.pelnolor.entity.GolemMenu;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.erosion.ErosionStore;
import com.pelnolor.item.ModItems;
import com.pelnolor.item.TamperEvents;
import com.pelnolor.server.ServerEvents;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Passes NeoForge's events on to the mod's server, erosion and tamper events,
 * as FabricEvents does on Fabric, and registers the mod's blocks, items,
 * golem, menu and condition.
 */
@EventBusSubscriber(modid = "pelnolor")
public final class NeoForgeEvents {

  private NeoForgeEvents() {}

  /** Each registry takes the mod's entries when its own event comes. */
  @SubscribeEvent
  public static void register(RegisterEvent event) {
    // Each maker runs once, so it is called only in its own registry's event.
    if (event.getRegistryKey().equals(Registries.BLOCK)) {
      ModBlocks.register((id, block) -> event.register(Registries.BLOCK, id, () -> block));
    } else if (event.getRegistryKey().equals(Registries.ITEM)) {
      ModItems.register((id, item) -> event.register(Registries.ITEM, id, () -> item));
    } else if (event.getRegistryKey().equals(Registries.ENTITY_TYPE)) {
      ModEntities.register((id, type) -> event.register(Registries.ENTITY_TYPE, id, () -> type));
    } else if (event.getRegistryKey().equals(Registries.MENU)) {
      GolemMenu.register((id, menu) -> event.register(Registries.MENU, id, () -> menu));
    }
    event.register(NeoForgeRegistries.Keys.CONDITION_CODECS,
        Identifier.fromNamespaceAndPath("pelnolor", "settings"), () -> NeoForgeAdvancementSettings.CODEC);
  }

  @SubscribeEvent
  public static void commands(RegisterCommandsEvent event) {
    CommandTrmt.register(event.getDispatcher());
  }

  @SubscribeEvent
  public static void ticked(ServerTickEvent.Post event) {
    ServerEvents.serverTicked();
  }

  @SubscribeEvent
  public static void levelLoaded(LevelEvent.Load event) {
    if (event.getLevel() instanceof ServerLevel level) {
      ServerEvents.levelLoaded(level);
    }
  }

  /** Chunks of server levels only; newly generated and saved chunks alike. */
  @SubscribeEvent
  public static void chunkLoaded(ChunkEvent.Load event) {
    if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
      ErosionStore.get().chunkLoaded(level, chunk);
    }
  }

  @SubscribeEvent
  public static void chunkUnloaded(ChunkEvent.Unload event) {
    if (event.getLevel() instanceof ServerLevel level) {
      ErosionStore.get().chunkUnloaded(level, event.getChunk().getPos().x(), event.getChunk().getPos().z());
    }
  }

  @SubscribeEvent
  public static void joined(PlayerEvent.PlayerLoggedInEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      ServerEvents.playerJoined(player);
    }
  }

  @SubscribeEvent
  public static void left(PlayerEvent.PlayerLoggedOutEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      ServerEvents.playerLeft(player);
    }
  }

  /** A player holding the tamper in the main hand does not break blocks; any other break is told. */
  @SubscribeEvent
  public static void broken(BlockEvent.BreakEvent event) {
    if (TamperEvents.holdsTamper(event.getPlayer().getMainHandItem())) {
      event.setCanceled(true);
    } else {
      ServerEvents.blockBroken(event.getLevel(), event.getPos(), event.getState());
    }
  }

  @SubscribeEvent
  public static void chunkWatched(ChunkWatchEvent.Sent event) {
    ServerEvents.chunkWatched(event.getPlayer(), event.getPos().x(), event.getPos().z());
  }

  @SubscribeEvent
  public static void crafted(PlayerEvent.ItemCraftedEvent event) {
    ServerEvents.crafted(event.getEntity(), event.getCrafting());
  }

  @SubscribeEvent
  public static void exploded(ExplosionEvent.Detonate event) {
    ServerExplosion explosion = event.getExplosion();
    ServerEvents.exploded(explosion.level(), explosion.center().x, explosion.center().y, explosion.center().z,
        explosion.radius(), event.getAffectedBlocks());
  }

  /**
   * Runs on both sides. A click with the tamper is handled and cancelled, so
   * the game does not start to break the block; NeoForge passes the client's
   * click to the server itself.
   */
  @SubscribeEvent
  public static void leftClicked(PlayerInteractEvent.LeftClickBlock event) {
    ItemStack held = event.getItemStack();
    if (TamperEvents.holdsTamper(held)) {
      TamperEvents.get().leftClicked(event.getLevel(), event.getEntity(),
          event.getPos().getX(), event.getPos().getY(), event.getPos().getZ(), held);
      event.setCanceled(true);
    }
  }

  /** The data files are read with the server's data packs. */
  @SubscribeEvent
  public static void reloadListeners(AddServerReloadListenersEvent event) {
    event.addListener(Identifier.parse(DataPackListener.ID), new DataPackListener());
  }

  /** Sent to every player at once only after a reload that succeeded. */
  @SubscribeEvent
  public static void dataSynced(OnDatapackSyncEvent event) {
    if (event.getPlayer() == null) {
      ServerEvents.dataReloaded();
    }
  }
}
