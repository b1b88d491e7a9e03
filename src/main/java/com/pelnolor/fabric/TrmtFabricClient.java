package com.pelnolor.fabric;

import com.pelnolor.Client;
import com.pelnolor.Trmt;
import com.pelnolor.block.ModBlocks;
import com.pelnolor.client.ClientSide;
import com.pelnolor.client.GhostTint;
import com.pelnolor.client.PackData;
import com.pelnolor.client.gui.ConfigScreens;
import com.pelnolor.client.gui.GuiGolem;
import com.pelnolor.client.gui.GuiWearRestore;
import com.pelnolor.client.gui.SettingsAccess;
import com.pelnolor.client.model.TamperModels;
import com.pelnolor.client.render.ModelGolemOfWays;
import com.pelnolor.client.render.RenderGolemOfWays;
import com.pelnolor.client.texture.WearPackSource;
import com.pelnolor.client.texture.WearTextures;
import com.pelnolor.entity.GolemMenu;
import com.pelnolor.entity.ModEntities;
import com.pelnolor.fabric.dh.DhPlugin;
import com.pelnolor.network.TrmtNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperties;

/**
 * The Fabric client entry point.
 */
@Environment(EnvType.CLIENT)
public final class TrmtFabricClient implements ClientModInitializer {
  /**
   * Set on each tick in a world; starts false, so leaveWorld never runs before the first join.
   */
  private boolean left;

  @Override
  public void onInitializeClient() {
    // Shared client data and network channel.
    PackData.start();
    FabricClientChannel.open();

    // Wear textures come from the built-in sheets.
    WearPackSource.use(WearTextures.SHEETS);

    Client.use(new ClientSide());

    // Ghost block models.
    ModelLoadingPlugin.register(new GhostModelProvider());

    // Distant Horizons LOD compat — only when DH is loaded.
    if (FabricLoader.getInstance().isModLoaded("distanthorizons")) {
      // Reached only when the distanthorizons mod is loaded, so DhPlugin is used only when that
      // mod is present.
      DhPlugin.register();
    }

    // Tint handler for the ghost blocks.
    BlockColorRegistry.register(GhostTint.handler(), ModBlocks.ghosts());

    // Golem renderer, its model layer, and the golem menu screen.
    EntityRendererRegistry.register(ModEntities.golemType(), RenderGolemOfWays::new);
    // The renderer registered above draws with this layer, so both must be registered together.
    ModelLayerRegistry.registerModelLayer(ModelGolemOfWays.LAYER,
        ModelGolemOfWays::createBodyLayer);
    MenuScreens.register(GolemMenu.type(), GuiGolem::new);

    // The grade range property for item models.
    RangeSelectItemModelProperties.ID_MAPPER.put(TamperModels.GRADE,
        TamperModels.Grade.MAP_CODEC);

    // Tell the client side about each loaded chunk.
    ClientChunkEvents.CHUNK_LOAD
        .register((level, chunk) -> ClientSide.chunkLoaded(chunk.getPos().x(), chunk.getPos().z()));
    // Runs on each server join, including rejoins after a disconnect.
    ClientPlayConnectionEvents.JOIN.register((h, sender, client) -> TrmtNetwork.joinedServer());

    // Runs every client tick, in a world or not, so the hotkey and wear restore state are polled
    // on menus too.
    ClientTickEvents.END_CLIENT_TICK.register(client -> {
      // During loading or after a disconnect either field may be null, and that counts as
      // off-world.
      if (client.level != null && client.player != null) {
        left = true;
        ClientSide.tick();
      } else {
        // Only the first off-world tick after being in a world clears the flag and calls
        // leaveWorld; later off-world ticks skip it.
        if (left) {
          left = false;
          ClientSide.leaveWorld();
        }
        // The idle steps run off-world too.
        ClientSide.idleTick();
      }
      // The settings hotkey.
      SettingsAccess.tick(client);
      // The wear restore screen state.
      GuiWearRestore.tick(client);
    });
    KeyMappingHelper.registerKeyMapping(SettingsAccess.key());

    // The settings chat command is handled here and not sent on.
    ClientSendMessageEvents.ALLOW_COMMAND
        .register(command -> !SettingsAccess.sentCommand(command));

    // The settings entry button joins the screen's widget list.
    ScreenEvents.AFTER_INIT.register((client, screen, w, h) ->
        ConfigScreens.afterInit(screen, Screens.getWidgets(screen),
            (AbstractWidget b) ->
                Screens.getWidgets(screen).add(b)));

    Trmt.LOG.info("{} client ready on Fabric", "TRMT: Reimagined");
  }
}
