package com.pelnolor.neoforge;

import com.pelnolor.Client;
import com.pelnolor.client.ClientSide;
import com.pelnolor.client.gui.ConfigScreens;
import com.pelnolor.client.gui.GuiWearRestore;
import com.pelnolor.client.gui.SettingsAccess;
import com.pelnolor.client.texture.WearPackSource;
import com.pelnolor.client.texture.WearTextures;
import com.pelnolor.network.TrmtNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * The client half, kept in its own class so a dedicated server never loads it.
 */
@EventBusSubscriber(modid = "pelnolor", value = Dist.CLIENT)
public final class TrmtNeoForgeClient {

  /** Tells the network side that the player has joined a server. */
  @SubscribeEvent
  public static void joined(ClientPlayerNetworkEvent.LoggingIn event) {
    // The network side is told on every login to a server, including an integrated one.
    TrmtNetwork.joinedServer();
  }

  private TrmtNeoForgeClient() {}

  /**
   * This is called only from the mod constructor, and only on the client dist.
   */
  static void construct(ModContainer container) {
    WearPackSource.use(WearTextures.SHEETS);
    Client.use(new ClientSide());
    // the config screen shown from the mod list
    container.registerExtensionPoint(IConfigScreenFactory.class,
        (mod, parent) -> ConfigScreens.open(parent));
  }

  /** The client tick: in-world ticks, leaving a world, and idle ticks. */
  @SubscribeEvent
  public static void tick(ClientTickEvent.Post event) {
    Minecraft client = Minecraft.getInstance();
    if (client.level != null && client.player != null) {
      // left stays true for as long as the client is in a world.
      left = true;
      ClientSide.tick();
    } else {
      // Because left starts false, leaveWorld never runs before the first world is entered. After
      // that, it runs once on the first tick out of a world.
      if (left) {
        left = false;
        ClientSide.leaveWorld();
      }
      // This runs on every tick spent outside a world, including the tick that called leaveWorld.
      ClientSide.idleTick();
    }
    // These two run on every tick, whether in a world or not.
    SettingsAccess.tick(client);
    GuiWearRestore.tick(client);
  }

  @SubscribeEvent
  public static void keys(RegisterKeyMappingsEvent event) {
    event.register(SettingsAccess.key());
  }

  /** The client-side command {@code /trmt config}. */
  @SubscribeEvent
  public static void commands(RegisterClientCommandsEvent event) {
    // The command exists only on the client, so it works without any server-side support.
    event.getDispatcher().register(Commands.literal("trmt")
        .then(Commands.literal("config")
            .executes(context -> SettingsAccess.askedByCommand())));
  }

  /** Lets the config screens add their widgets after a screen is initialised. */
  @SubscribeEvent
  public static void screens(ScreenEvent.Init.Post event) {
    ConfigScreens.afterInit(event.getScreen(), event.getListenersList(),
        event::addListener);
  }

  /** Reports chunks loaded on the client side. */
  @SubscribeEvent
  public static void chunkLoaded(ChunkEvent.Load event) {
    // ChunkEvent.Load also fires for server levels, so only client-side levels are reported.
    if (event.getLevel() != null && event.getLevel().isClientSide()) {
      ClientSide.chunkLoaded(((LevelChunk) event.getChunk()).getPos().x(),
          ((LevelChunk) event.getChunk()).getPos().z());
    }
  }

  /** Whether the last tick was spent in a world. */
  private static boolean left;
}
